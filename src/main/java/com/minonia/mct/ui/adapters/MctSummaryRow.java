package com.minonia.mct.ui.adapters;

/**
 * Data model for a summary row in the content selection adapter
 */
public class MctSummaryRow extends MctSelection
{
    /**
     * Has no key, title or icon; its summary flag stays false until set.
     */
    protected MctSummaryRow()
    {
        super(null, null, 0, 0, false, 0);
    }
}
