/*
 * Runs the web page fragment on a Robolectric device whose brand is set to Xiaomi, with a mock web
 * server as the backend, and checks the push token the app posts to the save-token path. The
 * dispatcher records each body posted to that path and answers every request, the page included,
 * with 404. The test waits for a post that carries a token and no user, then sends the page's
 * userId command and waits for a second post that names the user and its login type.
 */
package com.quarelor.app.hybridapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;

import com.quarelor.app.hybridapp.R;
import com.quarelor.app.hybridapp.TestSupport;
import com.quarelor.app.hybridapp.activity.FragmentContainerActivity;
import com.quarelor.app.hybridapp.fragment.WebFragment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/** Push: without HMS a Xiaomi phone registers with MiPush and the page posts the id. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Returns the first recorded body that has a token field and whose userid equals userId, or
     * null; a body without userid matches only "" because optString gives "" for a missing key.
     * Each body must be JSON, or new JSONObject throws and the wait fails.
     */
    private static JSONObject posted(List<String> bodies, String userId) throws Exception {
        for (String body : bodies) {
            JSONObject json = new JSONObject(body);
            if (json.has("token") && userId.equals(json.optString("userid"))) {
                return json;
            }
        }
        return null;
    }

    @Test
    public void xiaomiRegistrationIdIsPostedWithPageUser() throws Exception {
        ShadowBuild.setBrand("Xiaomi");
        // Copy-on-write list, because the dispatcher adds from the server's thread while the test
        // thread iterates it in posted.
        final List<String> bodies = new CopyOnWriteArrayList<>();
        MockWebServer server = TestSupport.server();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("/truePBOCS/mobLogin_saveMobToken.do".equals(request.getPath())) {
                    bodies.add(request.getBody().readUtf8());
                }
                // Every request gets 404, so the test depends only on what the app sends.
                return new MockResponse().setResponseCode(404);
            }
        });
        Bundle args = new Bundle();
        args.putString("url", server.url("/page.html").toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("fragment", WebFragment.class.getName()).putExtra("args", args);
        ActivityController<FragmentContainerActivity> host = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        try {
            // The first token post is expected before any user is known, with userid empty or
            // absent.
            TestSupport.idleUntil(() -> posted(bodies, "") != null);
            String token = posted(bodies, "").getString("token");
            assertFalse(token.isEmpty());

            WebFragment page = (WebFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.container);
            page.command("{\"cmd\":\"userId\",\"userId\":\"u1\",\"logintype\":\"2\"}");
            TestSupport.idleUntil(() -> posted(bodies, "u1") != null);
            JSONObject body = posted(bodies, "u1");
            // The user post must carry the token from the first post; the MiPush stub derives it
            // from app id, key and package name, so a repeat registration would give the same
            // value.
            assertEquals(token, body.getString("token"));
            assertEquals("2", body.getString("logintype"));
            assertEquals(1, body.getInt("mobtype"));
        } finally {
            // Runs even when an assertion fails, so the activity and server never outlive the
            // test.
            host.pause().stop().destroy();
            server.shutdown();
        }
    }
}
