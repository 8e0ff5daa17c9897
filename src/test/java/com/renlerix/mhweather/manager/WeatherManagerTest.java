/*
 * Checks WeatherManager against a WeatherServer on a free local port. LoaderWeather.host is
 * pointed at that server, and fetch() idles the main looper until the callback fires. The tests
 * cover a full answer and its cache hit, a fetch again once server_time is 601 seconds older, a
 * null answer with nothing cached when the port is closed, and how DataFunction ends a response.
 */
package com.renlerix.mhweather.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.lib_http.BaseResponse;
import com.android.lib_http.DataFunction;
import com.renlerix.mhweather.MainLooper;
import com.renlerix.mhweather.modle.city.CityInfo;
import com.renlerix.mhweather.remote.loader.LoaderWeather;
import com.renlerix.mhweather.remote.model.VmCYWeather;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.WeatherServer;

/** Job: the weather of a city, through LoaderWeather, Retrofit and the weather replacement, cached by WeatherManager. */
@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
    private static WeatherServer server;

    @BeforeClass
    public static void startServer() {
        // Port 0 lets the server take any free port, read back through port().
        server = WeatherServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * The one-element arrays let the lambda hand back its results. The separate flag tells a
     * callback that answered null apart from one that has not run yet.
     */
    private static VmCYWeather[] fetch(WeatherManager manager, CityInfo city) {
        VmCYWeather[] answer = new VmCYWeather[1];
        boolean[] called = new boolean[1];
        manager.getWeather(city, weather -> {
            answer[0] = weather;
            called[0] = true;
        });
        MainLooper.idleUntil(() -> called[0], 20000);
        return answer;
    }

    @Test
    public void weatherForCityArrivesAndIsCached() {
        // host is a static field read by later requests, so each test points it at the current
        // server's port.
        LoaderWeather.host = "http://127.0.0.1:" + server.port() + "/v2.5/TOKEN";
        CityInfo city = CityInfoManager.Companion.getInstance().getColorfulCloudEntity("110105");
        WeatherManager manager = WeatherManager.Companion.getInstance();
        manager.map.clear();

        VmCYWeather weather = fetch(manager, city)[0];
        assertNotNull(weather);
        assertTrue(weather.hasWeather());
        assertNotNull(weather.result.realtime.skycon);
        assertEquals(48, weather.result.hourly.temperature.size());
        assertEquals(16, weather.result.daily.temperature.size());

        // a second request within ten minutes is answered from the cache, without the server
        server.stop();
        // With the server stopped, only the cache can answer, so the same object must come back.
        assertSame(weather, fetch(manager, city)[0]);
        // A restarted server gets a new port, which is why host is set again below.
        server = WeatherServer.start(0);

        // older than ten minutes: fetched again (what the page's pull to refresh relies on)
        LoaderWeather.host = "http://127.0.0.1:" + server.port() + "/v2.5/TOKEN";
        // 601 seconds is one more than ten minutes, just past the cache's limit.
        weather.server_time -= 601;
        VmCYWeather fresh = fetch(manager, city)[0];
        assertNotSame(weather, fresh);
        assertSame(fresh, manager.map.get(city));
    }

    @Test
    public void unreachableServerAnswersNull() {
        // Starting and stopping a server leaves a local port that nothing listens on, so the
        // request fails to connect.
        WeatherServer gone = WeatherServer.start(0);
        gone.stop();
        LoaderWeather.host = "http://127.0.0.1:" + gone.port() + "/v2.5/TOKEN";
        WeatherManager manager = WeatherManager.Companion.getInstance();
        manager.map.clear();
        CityInfo city = CityInfoManager.Companion.getInstance().getColorfulCloudEntity("310000");

        assertNull(fetch(manager, city)[0]);
        // A failed request leaves the cache empty, so the next call goes to the server again.
        assertTrue(manager.map.isEmpty());
    }

    @Test
    public void dataFunctionEndsASuccessfulAnswerWithOrWithoutItsPayload() {
        BaseResponse<String> answer = new BaseResponse<>();
        answer.result = "晴";
        // test() subscribes to the returned stream; a response with a payload emits it and
        // completes.
        new DataFunction<String>().apply(answer).test().assertResult("晴");
        answer.result = null;
        // With a null payload the stream completes without emitting, so assertResult() with no
        // values passes.
        new DataFunction<String>().apply(answer).test().assertResult();
    }
}
