/*
 * Empty marker interface that AnalyticsCommand implements, so every command has this type.
 */
package com.galsavik.mhood.services.api.analytics.commands;

public abstract interface AnalyticsPersistableCommand
{
}
