/*
 * Registers for the remove-account-association topic; handling only compares the topic and leaves
 * the event and its result untouched.
 */
package com.torsavio.android.handler;

import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

public class WsgRemoveAccountAssociationHandler extends AbstractWsgHandler {

	public WsgRemoveAccountAssociationHandler() {

		super("sp/action/removeAccountAssociation");
	}
	
	@Override
	protected void handleEventInternal(Event event, ServiceReference context) {
		
		// The topic check has no further effect.
		event.getTopic().equals("sp/action/removeAccountAssociation");
	
	}

	
}
