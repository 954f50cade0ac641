/*
 * Receives the outcome of one sync: either the locations that were sent or an error text.
 */
package com.dorbefen.locationmanager.adapter.callback;

import com.dorbefen.locationmanager.data.LocationModel;

import java.util.List;

public interface TSSyncCallback {
    void onSuccess(List<LocationModel> locations);

    void onFailure(String error);
}
