/*
 * Adds a string tag to the flag and timestamp of AnalyticsCommand.
 */
package com.galsavik.mhood.services.api.analytics.commands;

public abstract class TaggedCommand extends AnalyticsCommand
{
  private String tag;

  public TaggedCommand()
  {
    // The no-argument form still stamps the current time, with the flag off.
    super(false);
  }

  public TaggedCommand(boolean enabled, String tag)
  {
    super(enabled);
    this.tag = tag;
  }

  public final String getTag()
  {
    return this.tag;
  }
}
