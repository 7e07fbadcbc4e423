/*
 * Fetches the catalog navigation through Retrofit and publishes the outcome as a BrowseModel: on
 * success the groups go in the first slot, and on failure an ErrorResponse goes in the second slot
 * and any other Throwable in the third. postValue may be called from any thread, and observers
 * receive the value on the main thread.
 */
package com.tornerex.features.catalogs

import androidx.lifecycle.LiveData
import com.tornerex.api.TornerexAPI
import com.tornerex.models.catalogs.CatalogGroup
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.utils.THCallback
import retrofit2.Call
import retrofit2.Response

class BrowseLiveData : LiveData<BrowseModel>() {

    fun loadCatalogs() {
        TornerexAPI.service.getCatalogsNavigation().enqueue(object : THCallback<List<CatalogGroup>>() {

            override fun onSuccess(call: Call<List<CatalogGroup>>?, response: Response<List<CatalogGroup>>, body: List<CatalogGroup>) {
                postValue(BrowseModel(response.body(), null, null))
            }

            override fun onFailure(call: Call<List<CatalogGroup>>?, e: Throwable?) {
                // ErrorResponse is checked as a Throwable subtype so that server errors reach the
                // observer separately from other failures.
                if (e is ErrorResponse) {
                    postValue(BrowseModel(null, e, null))
                } else {
                    postValue(BrowseModel(null, null, e))
                }
            }
        })
    }

}
