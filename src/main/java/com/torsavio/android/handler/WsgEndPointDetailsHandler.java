/*
 * Serves endpoint-detail lookups and endpoint deletion through WSG operations 32 and 13, folding a
 * 404 result code into a normal outcome. A lookup then returns an empty endpoint list, and a
 * delete gets result code 0. Any other failure sets result code 3 on the request event.
 */
package com.torsavio.android.handler;

import com.torsavio.dsp.framework.ServiceReference;
import com.torsavio.dsp.service.event.Event;

import java.util.ArrayList;
import java.util.List;

public class WsgEndPointDetailsHandler extends AbstractWsgHandler {

	public WsgEndPointDetailsHandler() {

		super(null);
	}
	
	private static final String TAG = WsgEndPointDetailsHandler.class
			.getSimpleName();
	
	@Override
	protected void handleEventInternal(Event event, ServiceReference context) {
		
		log.logDebug(TAG, "event topic is %s", event.getTopic());
	
		if (event.getTopic().equals("sp/action/wsg/getEndpointsDetails")) {

			// The List returned by operation 32 is put into the result only after
			// isTheSubEventSuccessFull confirms success.
			List endPointDetails = (List) runWsgOperationForResult(event, 32);
			
			if(isTheSubEventSuccessFull(event)){
				
				event.getResultEvent().getAttributes().put("endpointList",
						endPointDetails);
			
			}
			else if(isEndpointNotFound(event)){
				
				event.getResultEvent().getAttributes().put("endpointList",
						new ArrayList<>());
			}
			else{
				
				event.setResultCode(3);
				
			}
		
		}
		
		// Delete the endpoint; an endpoint that is not found counts as success.
				if(event.getTopic().equals("sp/action/wsg/deleteEndpoint")){
					
					runWsgOperationForResult(event, 13);
					if(!isTheSubEventSuccessFull(event) && !isEndpointNotFound(event)){
							
							event.setResultCode(3);
							
					} else if(isEndpointNotFound(event)){
						event.getResultEvent().setResultCode(0);
					}

				}
	}
	
	/**
	 * True only when the result attributes exist and hold a resultCode of 404. A value that is not
	 * an Integer would fail the cast.
	 */
	private static boolean isEndpointNotFound(Event event) {

		return ((event.getResultEvent().getAttributes() != null)
				&& event.getResultEvent().getAttributes().containsKey("resultCode") && ((Integer) event
				.getResultEvent().getAttribute("resultCode")).intValue() == 404);
	}
}
