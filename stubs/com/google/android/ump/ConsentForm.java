// Stand-in for Google's User Messaging Platform (not served here): a field type only.
package com.google.android.ump;

public interface ConsentForm {
}
