// Stand-in for an interface of the customised Volley fork that the app was built with (obfuscated
// com.android.volley.toolbox.o); the mcxiaoke Volley jar has no such type. A view that implements
// it lets go of its background drawable when it is detached, once an image target asks it to.
package com.android.volley.toolbox;

public interface BackgroundReleaseAware {

    void setShouldReleaseBackgroundRef(boolean release);
}
