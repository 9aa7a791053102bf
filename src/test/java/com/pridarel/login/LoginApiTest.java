package com.pridarel.login;

import static org.junit.Assert.assertEquals;

import com.pridarel.GameTest;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginApiTest extends GameTest {
    private static final String CLS = "com.pridarel.standin.StandInLogin";

    @Test
    public void loginAndLogoutAnswerTheirCallbacks() {
        LoginApi.doLogin(CLS, "u1", "onLogin");
        scripts();
        LoginApi.doLogout(CLS, "u1", "onLogout");
        assertEquals(List.of(
                "onLogin('{\"errcode\":0, \"type\":\"StandInLogin\", \"action\":\"login\", \"args\":\"u1\"}')",
                "onLogout('{\"errcode\":0, \"type\":\"StandInLogin\", \"action\":\"logout\", \"args\":\"u1\"}')"),
                scripts());
    }

    @Test
    public void unknownClassAnswersLoginOnlyWithMinus1111() {
        LoginApi.doLogin("no.SuchLogin", "", "onLogin");
        LoginApi.doLogout("no.SuchLogin", "", "onLogout");
        assertEquals(List.of("onLogin('{\"errcode\":-1111, \"msg\":\"登录失败（错误码：-1111)\"}')"), scripts());
    }
}
