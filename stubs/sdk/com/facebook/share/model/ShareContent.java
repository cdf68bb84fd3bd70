// Stand-in for the Facebook Android SDK 4's ShareContent (not served by any registry): what is shared; the code
// only passes it on (make one as an anonymous subclass).
package com.facebook.share.model;

public abstract class ShareContent<P, E> {
}
