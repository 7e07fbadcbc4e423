/*
 * Fetches universal slots through SlotsRepository and publishes each outcome to uiModel as a new
 * SlotsUIModel. On success it sets the body; on failure it sets errorResponse when the throwable
 * is an ErrorResponse, and the throwable otherwise.
 */
package com.tornerex.features.slots

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tornerex.api.TornerexAPI
import com.tornerex.features.slots.repository.SlotsRepository
import com.tornerex.models.slots.SlotFilter
import com.tornerex.models.slots.UniversalSlots
import com.tornerex.services.rest.objects.ErrorResponse
import com.tornerex.utils.THCallback
import retrofit2.Call
import retrofit2.Response

class SlotsViewModel : ViewModel() {

  private val repository = SlotsRepository(TornerexAPI.service)

  val uiModel: MutableLiveData<SlotsUIModel> = MutableLiveData()

  /**
   * JvmOverloads lets Java callers leave out trailing defaults; the callback sets uiModel.value
   * directly, and LiveData permits that only on the main thread.
   */
  @JvmOverloads
  fun loadSlots(refresh: Boolean = false, filter: SlotFilter? = null, filters: Map<String, Any>? = null) {
    repository.fetchUniversalSlots(refresh, filter, filters)
        .enqueue(object : THCallback<UniversalSlots>() {
          override fun onSuccess(call: Call<UniversalSlots>?, response: Response<UniversalSlots>,
              body: UniversalSlots) {
            uiModel.value = SlotsUIModel(universalSlots = body)
          }

          override fun onFailure(call: Call<UniversalSlots>?, e: Throwable?) {
            uiModel.value = when (e) {
              is ErrorResponse -> SlotsUIModel(errorResponse = e)
              else -> SlotsUIModel(throwable = e)
            }
          }
        })
  }
}
