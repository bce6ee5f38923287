package com.minonia.mct.sdk;

import android.content.Context;

import com.minonia.mct.sdk.interfaces.RemoteStorageManager;
import com.minonia.util.Log;

import java.util.Map;

public class Mct
{
	private Context context;
	/**
	 * Log
	 */
	private Log log;

	/**
	 * RemoteStorageManagers in Container.
	 */
	private Map<String, RemoteStorageManager> remoteStorageManagers;

	private static Mct instance;

	/**
	 * Creates the instance on first call. Its fields stay null until initialize runs.
	 */
	public static Mct getInstance()
	{
		if (instance == null)
		{
			instance = new Mct();
		}

		return instance;
	}
	
	/**
	 * Initialize MctSdk with Logging.
	 * 
	 * @param context
	 *            Mandatory : context with container initialization
	 * @param log
	 *            Mandatory : @see com.minonia.util.Log
	 * @param remoteStorageManagers
	 *            Mandatory : All remote storage managers in a map with key
	 *            as @value p2pStorageKey/@value cloudStorageKey.
	 */
	public final void initialize(Context context, Log log, Map<String, RemoteStorageManager> remoteStorageManagers)
	{
		// All three arguments are required, and the map must hold at least one manager. Nothing is
		// stored unless every check passes. A later call replaces all three values.
		if (context == null)
		{
			throw new IllegalArgumentException("context is null");
		}

		if (log == null)
		{
			throw new IllegalArgumentException("log is null");
		}

		if (remoteStorageManagers == null || remoteStorageManagers.size() == 0)
		{
			throw new IllegalArgumentException("remoteStorageManagers is null or empty");
		}

		this.context = context;
		this.log = log;
		this.remoteStorageManagers = remoteStorageManagers;

	}

	/**
	 * Private constructor for the singleton.
	 */
	private Mct()
	{
		// Singleton
	}
	
	/**
	 * Get context used for initializing MctSdk.
	 * 
	 * @return Mandatory : Context for container initialization.
	 */
	public final Context getContext()
	{
		return context;
	}
	
	/**
	 * Get log
	 * @return : @see com.minonia.util.Log
	 */
	public final Log getLog()
	{
		return log;
	}
	
	/**
	 * Keys expected in the remoteStorageManagers map passed to initialize.
	 */
	public static String p2pStorageKey = "p2p";
	public static String cloudStorageKey = "cloud";
}
