/*
 * ViewModel that exposes the current user as LiveData, created lazily and seeded from MyApp.
 */
package com.renlerix.mhweather.bean;

import androidx.annotation.Keep;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.renlerix.mhweather.MyApp;

@Keep
public class UserViewModel extends ViewModel {

    private MutableLiveData<UserBean> userBeanMutableLiveData;
    public UserViewModel() {
        super();
    }

    /**
     * The first call creates the LiveData and posts MyApp's current user. postValue delivers on
     * the main thread later, so getValue right after the first call can still be null. Later calls
     * return the same instance without reading MyApp again.
     */
    public MutableLiveData<UserBean> getUserBean() {
        if (userBeanMutableLiveData == null) {
            userBeanMutableLiveData = new MutableLiveData<>();
            userBeanMutableLiveData.postValue(MyApp.getInstance().getUserBean());
        }
        return userBeanMutableLiveData;
    }

}
