package com.minonia.vox.android.coreservicestransfer.sync.client.pim;

import java.util.Enumeration;

/**
 * This class allows an application to break a string into tokens.
 */

public class BStringTokenizer implements Enumeration
{
	private String source;
	private String delimiter;
	private int start;
	private int end;
	private boolean handleEscapes;

	/**
	 * The escape argument is not used; escapes are always handled.
	 */
	public BStringTokenizer(String source, String delimiter, boolean escape)
	{
		this.source = source;
		this.delimiter = delimiter;
		start = 0;
		end = -1;
		handleEscapes = true;
	}

	@Override
	public Object nextElement()
	{
		// Does not advance. hasMoreElements must be called first to move to the next token.
		return currentToken();
	}

	@Override
	public boolean hasMoreElements()
	{
		if (source != null)
		{
			if (end >= source.length())
				return false;
		} else
		{
			return false;
		}

		if (end != -1)
		{
			// Skips past the delimiter that ended the previous token.
			start = end + delimiter.length();
		}
		end = source.indexOf(delimiter, start);

		if (end != -1)
		{
			if ((end > 0) && (handleEscapes == true))
			{
				while ((end > 0) && (source.charAt(end - 1) == '\\'))
				{
					end = source.indexOf(delimiter, end + delimiter.length());
				}
				if (end == -1)
				{
					end = source.length();
				}
			}
			return true;
		} else
		{
			// With no delimiter left, the rest of the string is the last token unless it is empty.
			if (start != source.length())
			{
				end = source.length();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the current token of the tokenizer.
	 * 
	 * @return the current token, or null if there is none
	 */
	private String currentToken()
	{
		// An empty token between two adjacent delimiters comes back as null.
		return (source != null && start != end) ? source.substring(start, end)
				: null;
	}

	/**
	 * Returns the next token from this string tokenizer. If there are no more
	 * tokens from the tokenizer, the value null is returned.
	 * 
	 * @return the next token from this string tokenizer
	 */
	public final String nextToken()
	{
		return hasMoreElements() ? currentToken() : null;
	}

	/**
	 * Returns the number of tokens in the string using the specified
	 * delimiter, then resets the tokenizer to the beginning of the string.
	 * 
	 * @return the number of tokens
	 */
	public final int countTokens()
	{
		int count = 0;
		while (hasMoreElements())
		{
			++count;
		}
		// Calling this mid-iteration restarts tokenizing from the beginning.
		start = 0;
		end = -1;
		return count;
	}
}
