/*
 * Exception carrying the JioError list from a failed call, with or without a message and cause.
 * getMessage joins the superclass message and each error's toString into one line, and hasError
 * and getUserErrorDescription query the list.
 */
package com.galsavik.mhood.services.api.common;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class JioException extends Exception
{
    private static final long serialVersionUID = -2584486628680087184L;
    private List<JioError> mErrors;

    public JioException(List<JioError> errors)
    {
        this.mErrors = errors;
    }

    public JioException(Throwable cause)
    {
        super(cause);
    }

    public JioException(List<JioError> errors, String message, Throwable cause)
    {
        super(message, cause);
        this.mErrors = errors;
    }

    public List<JioError> getErrors()
    {
        return this.mErrors;
    }

    @Override
    public String getMessage()
    {
        StringBuilder builder = new StringBuilder();
        String message = super.getMessage();
        // With a message x and errors E1/m1 and E2/null, the result is message = x, errors =
        // [[code=E1, message=m1], [code=E2, message=null]].
        if (!TextUtils.isEmpty(message))
            builder.append("message = " + message);
        // A null list, as left by the cause-only constructor, leaves out the errors part entirely.
        if (this.mErrors != null)
        {
            if (builder.length() > 0)
                builder.append(", ");
            builder.append("errors = [");
            boolean separate = false;
            Iterator<JioError> iterator = this.mErrors.iterator();
            while (iterator.hasNext())
            {
                JioError error = iterator.next();
                if (separate)
                    builder.append(", ");
                builder.append(error.toString());
                separate = true;
            }
            builder.append("]");
        }
        return builder.toString();
    }

    public String[] getUserErrorDescription()
    {
        // Requires a non-null list; each entry's message may be null.
        String[] descriptions = new String[this.mErrors.size()];
        for (int i = 0; i < this.mErrors.size(); i++)
            descriptions[i] = this.mErrors.get(i).message;
        return descriptions;
    }

    public boolean hasError(String errorCode)
    {
        if (errorCode == null)
            throw new IllegalArgumentException("You must provide an error code");
        if ((this.mErrors == null) || (this.mErrors.isEmpty()))
            return false;
        Iterator<JioError> iterator = this.mErrors.iterator();
        // Stops at the first error whose code equals errorCode; entries with a null code never
        // match.
        while (iterator.hasNext())
            if (errorCode.equals(iterator.next().code))
                return true;
        return false;
    }
}
