/*
 * Fills the owning factory's additionalPims list. It loads each class named under the "value" key
 * of pimClassNames by reflection, calls release on the new instance and adds it. The owner's list
 * is reused and cleared on every create call, so a list returned earlier is emptied too. owner
 * must be set first. A class that fails to load, instantiate or cast is logged and skipped.
 */
package com.minonia.vox.android.coreservicestransfer.sync.client.connector;

import android.util.Log;

import com.minonia.vox.android.coreservicestransfer.app.CoreConfig;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.IListAdditionalPIMFactory;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.ListIAdditionalPIM;
import com.minonia.vox.android.coreservicestransfer.sync.client.pim.api.IAdditionalPIM;

import java.util.ArrayList;
import java.util.Map;

public class BConnectorFactory$BListAdditionalPIMFactory implements IListAdditionalPIMFactory {

	private ArrayList<Map<String, String>> pimClassNames;

	@Override
	public final ListIAdditionalPIM create() {
		if (owner.additionalPims == null) {
			owner.additionalPims = new ListIAdditionalPIM();
		} else {
			owner.additionalPims.clear();
		}
		for (int cnt = 0; cnt < pimClassNames.size(); ++cnt) {
			try {
				IAdditionalPIM apim = (IAdditionalPIM) Class.forName(pimClassNames.get(cnt).get("value")).newInstance();
				Map<String, String> props = pimClassNames.get(cnt);

				apim.release();
				owner.additionalPims.add(apim);
			} catch (Exception exc) {
				Log.e(CoreConfig.logTag, "BConnectorFactory - newListIAdditionalPIM(): ", exc);
			}
		}

		return owner.additionalPims;
	}

	BConnectorFactory owner;
}
