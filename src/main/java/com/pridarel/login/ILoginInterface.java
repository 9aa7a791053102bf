/*
 * Login provider that LoginApi creates by class name; logout is optional.
 */
package com.pridarel.login;

public abstract class ILoginInterface {
    public abstract void doLoginReq(final String args);
    public void doLogoutReq(final String args){}
    public abstract String getType();
}
