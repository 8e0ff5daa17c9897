package com.renlerix.mhweather;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renlerix.mhweather.activity.BaseActivity;
import com.renlerix.mhweather.bean.UserBean;
import com.renlerix.mhweather.helper.HLocation;
import com.renlerix.mhweather.manager.CityInfoManager;
import com.renlerix.mhweather.manager.WeatherManager;
import com.renlerix.mhweather.remote.loader.LoaderWeather;
import com.renlerix.mhweather.steps.StepRecorder;
import com.renlerix.mhweather.utils.MmkvTools;
import com.renlerix.mhweather.utils.Var;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.BackendServer;
import stubs.server.WeatherServer;

/** Starts the two replacements on 127.0.0.1 and points the app's settings at them; signs a user in as the sign-in screen does. */
public final class TestEnv {
    public final BackendServer backend;
    public final WeatherServer weather;

    private TestEnv() throws IOException {
        // singletons outlive each test's app: drop the cities, location, listeners, step counter and weather of earlier tests
        ReflectionHelpers.setField(CityInfoManager.Companion, "instance", null);
        ReflectionHelpers.setStaticField(HLocation.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(Var.class, "instance", null);
        ReflectionHelpers.setStaticField(StepRecorder.class, "instance", null);
        WeatherManager.Companion.getInstance().map.clear();
        backend = BackendServer.start(0);
        weather = WeatherServer.start(0);
        BaseActivity.baseUrl = backend.baseUrl();
        LoaderWeather.host = "http://127.0.0.1:" + weather.port() + "/v2.5/TOKEN";
    }

    public static TestEnv start() throws IOException {
        return new TestEnv();
    }

    public void stop() {
        backend.stop();
        weather.stop();
    }

    /** Answer of one backend action, posted as the app posts its forms. */
    public JsonObject post(String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(backend.baseUrl() + "app_api.php").post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** Signs a user in on the backend and stores uid and user as UserInfoActivity does; returns the uid. */
    public int login(String nickname) throws IOException {
        UserBean user = new Gson().fromJson(post("ac", "login", "nickname", nickname).get("data"), UserBean.class);
        int uid = Integer.parseInt(user.getId());
        MmkvTools.getInstance().putInt("uid", uid);
        MyApp.getInstance().setUserBean(user);
        return uid;
    }
}
