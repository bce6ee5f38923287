/*
 * Stores named settings as byte arrays in a preferences node, and serializes Storable objects to
 * and from those bytes through data streams. open(String) must come first: every storage call
 * except size() goes through checkIfPreferencesOpened and fails until a node is open. As a bundle
 * activator, start() fetches the PreferencesService. As a service factory, getService() hands each
 * caller a separate instance that shares that service but keeps its own open node and write
 * buffer. Writes go to the node in memory until save() or close() flushes them.
 */
package com.torsavio.android.sync.glue.settings;

import com.torsavio.dsp.framework.BundleActivator;
import com.torsavio.dsp.framework.BundleContext;
import com.torsavio.dsp.framework.ServiceFactory;
import com.torsavio.dsp.service.prefs.Preferences;
import com.torsavio.dsp.service.prefs.PreferencesService;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorage;
import com.torsavio.syncml.sdk.settingsstorage.SettingsStorageException;
import com.torsavio.syncml.sdk.settingsstorage.Storable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class SettingsStorageService implements BundleActivator, ServiceFactory, SettingsStorage {    	
	protected PreferencesService fPreferencesService;
	protected Preferences fPreferences;
	private ByteArrayOutputStream fByteArrayOutputStream;
	private DataOutputStream fDataOutputStream;

	public SettingsStorageService() {
	}

	protected SettingsStorageService(PreferencesService service) {
		fPreferencesService = service;
	}

	public void clear() throws SettingsStorageException {
		checkIfPreferencesOpened();
		fPreferences.clear();
	}

	public void close() throws SettingsStorageException {
		this.save();
	}

	public void delete(String key) throws SettingsStorageException {
		checkIfPreferencesOpened();
		fPreferences.remove(key);
	}

	public Storable get(String key, Storable storable) throws SettingsStorageException {
		checkIfPreferencesOpened();
		
		// A missing key still returns a fresh instance, which keeps whatever defaults
		// copy() gives it.
		Storable result = storable.copy();
		// Only an existing key is decoded. The stored bytes are read back by the same Storable
		// type that wrote them, so its read must consume the layout its write produced.
		if (fPreferences.contains(key)) {
			byte[] data = fPreferences.getByteArray(key, (byte[]) null);
			
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
			DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
			
			result.read(dataInputStream);		
		}
		return result;
	}
	
	public byte[] get(String key) throws SettingsStorageException {
		checkIfPreferencesOpened();
		// A missing key yields an empty array, not null, so callers can always check the length.
		return fPreferences.getByteArray(key, new byte[0]);
	}
	
	public Enumeration names() throws SettingsStorageException {
		checkIfPreferencesOpened();
		return fPreferences.keys();		
	}

	public void open(String name) throws SettingsStorageException {
		try {
			// Calling open again replaces the node used by all later calls. An IOException from
			// the service is wrapped as a SettingsStorageException.
			fPreferences = fPreferencesService.getPreferences(name);
		} catch (IOException e) {
			throw new SettingsStorageException("error reading preferences", e);
		}
	}

	public void save() throws SettingsStorageException {
		checkIfPreferencesOpened();
		
		try {
			// flush pushes changes to the backing store. close() delegates here, so it needs an
			// open node too.
			fPreferences.flush();
		} catch (IOException e) {
			throw new SettingsStorageException("error storing", e);
		}			
	}

	public void set(String key, Storable storable) throws SettingsStorageException {
		checkIfPreferencesOpened();

		// The buffer and its data stream are created on the first Storable write and kept for
		// reuse by later writes on this instance.
		if (fDataOutputStream == null) {
			fByteArrayOutputStream = new ByteArrayOutputStream();
			fDataOutputStream = new DataOutputStream(fByteArrayOutputStream);
		}
		
		storable.write(fDataOutputStream);
		
		// toByteArray takes only this Storable's bytes, for example four bytes for a single
		// writeInt. The reset below empties the buffer so the next set does not start with these
		// bytes.
		this.set(key, fByteArrayOutputStream.toByteArray());
		fByteArrayOutputStream.reset();
	}

	public void set(String key, byte[] val) throws SettingsStorageException {
		checkIfPreferencesOpened();
		fPreferences.putByteArray(key, val);
	}
	
	/*
	 * Private methods
	 */
		
	// Throws an exception if preferences is not opened
	private void checkIfPreferencesOpened() throws SettingsStorageException {
		if (fPreferences == null) {
			throw new SettingsStorageException("call to preferences before calling open(String)");
		}
	}

	/*
	 * Service factory and bundle activator functions
	 */
	public Object getService() {
		// The new instance holds no open node, so each caller must call open before using it.
		return new SettingsStorageService(fPreferencesService);
	}

	public void ungetService(Object service) {
	}

	public void start(BundleContext context) {
		// Must run before getService, or the instances it creates carry a null service and open
		// will fail.
		fPreferencesService = (PreferencesService) context.getService(PreferencesService.class.getName());
	}

	public void stop(BundleContext context) {
	}

	public int size() {
		return fPreferences.size();
	}
}
