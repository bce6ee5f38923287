/*
 * Parcelable record of one stack frame: class, method and file names plus a line number. The
 * fields cross a Parcel as three strings and an int in a fixed order. equals and hashCode compare
 * all four fields, with two nulls counting as equal. toString renders the frame in
 * Class.method(File:line) form.
 */
package com.galsavik.mhood.services.api.analytics;

import android.os.Parcel;
import android.os.Parcelable;

public final class JioStackTraceElement
		implements Parcelable {
	String className;
	String methodName;
	String fileName;
	int lineNumber;

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// The Parcel constructor reads these four values in exactly this order.
		out.writeString(this.className);
		out.writeString(this.methodName);
		out.writeString(this.fileName);
		out.writeInt(this.lineNumber);
	}

	public static final Parcelable.Creator<JioStackTraceElement> CREATOR = new JioStackTraceElement$1();

	JioStackTraceElement(Parcel in, byte dummy) {
		this(in);
	}

	private JioStackTraceElement(Parcel in) {
		className = in.readString();
		methodName = in.readString();
		fileName = in.readString();
		lineNumber = in.readInt();
	}
	
	@Override
	public final int hashCode() {
	    final int prime = 31;
	    int result = 1;
	    // Each field is folded in with multiplier 31 and a null string contributes 0, so elements
	    // that are equal under equals hash alike.
	    result = prime * result + ((className == null) ? 0 : className.hashCode());
	    result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
	    result = prime * result + lineNumber;
	    result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
	    return result;
	  }

	@Override
	public final boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses an exact class comparison rather than instanceof.
		if (getClass() != obj.getClass())
			return false;
		
		JioStackTraceElement other = (JioStackTraceElement) obj;
		
		if (className == null) {
			if (other.className != null)
				return false;
		}
		else if (!className.equals(other.className))
			return false;

		if (fileName == null) {
			if (other.fileName != null)
				return false;
		}
		else if (!fileName.equals(other.fileName))
			return false;

		if (lineNumber != other.lineNumber)
			return false;

		if (methodName == null) {
			if (other.methodName != null)
				return false;
		}
		else if (!methodName.equals(other.methodName))
			return false;
		
		return true;
	}
	
	@Override
	public final String toString () {
	    final int initialCapacity = 80;
	    StringBuilder s = new StringBuilder(initialCapacity);
	    s.append(className == null ? "<unknown class>" : className);
	    s.append('.');
	    s.append(methodName == null ? "<unknown method>" : methodName);
	    if (isNativeMethod()) {
	      s.append("(Native Method)");
	    }
	    else {
	      String fName = fileName;
	      if (fName == null) {
	        // A null fileName on a non-native frame prints "(Unknown Source)" and drops the line
	        // number.
	        s.append("(Unknown Source)");
	      } else {
	        int lineno = lineNumber;
	        s.append('(');
	        s.append(fName);
	        if (lineno >= 0) {
	          s.append(':');
	          s.append(lineno);
	        }
	        s.append(')');
	      }
	    }
	    return s.toString();
	  }
	
	// A line number of -2 marks a native method.
	private boolean isNativeMethod() {
		  return lineNumber == -2;
		}

}
