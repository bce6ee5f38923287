/*
 * Interface with no members, and nothing shown here implements it.
 */
package com.galsavik.mhood.services.api.analytics.commands;

public abstract interface AnalyticsPersistenceInterface
{
}
