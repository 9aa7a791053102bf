package com.pridarel.login;

import static org.junit.Assert.assertEquals;

import com.pridarel.GameTest;

import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginApiTest extends GameTest {
    private static final String CLS = "com.pridarel.standin.StandInLogin";

    /** What the callback cb receives from the script cb(...): its argument read as a JS string. */
    private static JSONObject received(String script, String cb) throws Exception {
        // Cuts cb( off the front and ) off the end. Example: onLogin("{\"a\":1}") leaves
        // "{\"a\":1}", which nextValue reads as the string {"a":1} before it is parsed as JSON.
        String literal = script.substring(cb.length() + 1, script.length() - 1);
        return new JSONObject((String) new JSONTokener(literal).nextValue());
    }

    @Test
    public void loginAndLogoutAnswerTheirCallbacks() throws Exception {
        LoginApi.doLogin(CLS, "u1", "onLogin");
        // Only lets the login script arrive; the list read after logout still holds both entries,
        // login first.
        scripts();
        LoginApi.doLogout(CLS, "u1", "onLogout");
        List<String> s = scripts();
        assertEquals(2, s.size());
        assertEquals("{\"errcode\":0,\"type\":\"StandInLogin\",\"action\":\"login\",\"args\":\"u1\"}",
                received(s.get(0), "onLogin").toString());
        assertEquals("logout", received(s.get(1), "onLogout").getString("action"));
    }

    @Test
    public void quotesBackslashesAndBreaksInAResultArriveWhole() throws Exception {
        // A single quote, a backslash, a double quote and a newline would each break a naively
        // quoted literal, so both callbacks must carry them back unchanged.
        String name = "O'Neil \\ \"\n";
        LoginApi.doLogin(CLS, name, "onLogin");
        LoginApi.doLogout(CLS, name, "onLogout");
        List<String> s = scripts();
        assertEquals(name, received(s.get(0), "onLogin").getString("args"));
        assertEquals(name, received(s.get(1), "onLogout").getString("args"));
    }

    @Test
    public void unknownClassAnswersLoginOnlyWithMinus1111() {
        LoginApi.doLogin("no.SuchLogin", "", "onLogin");
        LoginApi.doLogout("no.SuchLogin", "", "onLogout");
        // Only the login failure appears: logout with an unknown class sends nothing at all.
        assertEquals(List.of("onLogin(\"{\\\"errcode\\\":-1111, \\\"msg\\\":\\\"登录失败（错误码：-1111)\\\"}\")"), scripts());
    }
}
