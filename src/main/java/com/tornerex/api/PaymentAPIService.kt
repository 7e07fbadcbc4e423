/*
 * Declares the Retrofit payment endpoints: listing supported payment methods, saving and deleting
 * a payment method, fetching and editing mailing addresses, pricing an order summary and executing
 * a payment. Paths are relative and resolve against the Retrofit base URL, and each method returns
 * a Call that the caller must execute or enqueue.
 */
package com.tornerex.api

import com.tornerex.features.payflow.model.CompletedPaymentSummary
import com.tornerex.features.payflow.model.MailingAddress
import com.tornerex.features.payflow.model.PaymentMethod
import com.tornerex.features.payflow.model.PaymentMethodsInfo
import com.tornerex.features.payflow.model.PaymentSummary
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PaymentAPIService {

  @GET("payment_methods/supported.json")
  fun paymentMethods(): Call<PaymentMethodsInfo>

  /**
   * Sends nonce as a form field; Retrofit leaves out a null field rather than sending an empty
   * one.
   */
  @POST("payment_methods.json")
  @FormUrlEncoded
  fun postPaymentMethods(@Field("nonce") nonce: String?): Call<PaymentMethod>

  @DELETE("payment_methods/{token}.json")
  fun deletePaymentMethod(@Path("token") paymentToken: String): Call<List<PaymentMethod>>

  /**
   * Null query values are dropped, and upsellIds expands into repeated parameters, so [3, 7]
   * becomes upsell_ids=3&upsell_ids=7.
   */
  @GET("payments/summary.json")
  fun getPaymentsSummary(
      @Query("invoice_id") invoiceId: Long?,
      @Query("lot_id") lotId: Long?,
      @Query("upsell_ids") upsellIds: List<Long>?,
      @Query("mailing_address_id") mailingAddressId: Long?,
      @Query("expedited_shipping_id") expeditedShippingId: Long?
  ): Call<PaymentSummary>

  @POST("mailing_addresses.json")
  fun postMailingAddress(@Body mailingAddress: MailingAddress): Call<List<MailingAddress>>

  /**
   * lotID fills the {id} segment of the mailing-address path.
   */
  @DELETE("mailing_addresses/{id}.json")
  fun deleteMailingAddress(
      @Path("id") lotID: Long
  ): Call<List<MailingAddress>>

  @GET("mailing_addresses.json")
  fun mailingAddresses(): Call<List<MailingAddress>>

  @PUT("mailing_addresses/{id}.json")
  fun putMailingAddress(
      @Path("id") updatedMailingAddressId: Long,
      @Body updatedMailingAddress: MailingAddress
  ): Call<MailingAddress>

  /**
   * Every field is optional; nulls are omitted and upsellIds is sent as one upsell_ids field per
   * id.
   */
  @FormUrlEncoded
  @POST("payments/execute.json")
  fun postExecutePayment(
      @Field("lot_id") lotId: Long?,
      @Field("invoice_id") invoiceId: Long?,
      @Field("note") note: String?,
      @Field("variation_id") variationId: Long?,
      @Field("token") paymentToken: String?,
      @Field("mailing_address_id") mailingAddressId: Long?,
      @Field("expedited_shipping_id") expeditedShippingId: Long?,
      @Field("upsell_ids") upsellIds: List<Long>?,
      @Field("nonce") nonce: String?,
      @Field("source") source: String?,
      @Field("btn_ref") btnRef: String?
  ): Call<CompletedPaymentSummary>
}
