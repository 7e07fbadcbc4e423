/*
 * Shows the saved payment methods in a list, loaded through EXManageCreditCardViewModel, and
 * re-binds the adapter each time that LiveData emits. The host must implement
 * EXCreditCardListener, which the fragment uses for the toolbar title, the progress view and
 * opening the add-card form. An item action removes a card with an undo option. Only when the undo
 * expires are the removed cards deleted on the server, one request per card.
 */
package com.tornerex.experiment.checkout.payment

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import com.google.android.material.floatingactionbutton.FloatingActionButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.tornerex.R
import com.tornerex.api.TornerexAPI
import com.tornerex.api.repository.PaymentRepository
import com.tornerex.features.payflow.ManageCreditCardsAdapter
import com.tornerex.features.payflow.model.PaymentMethod

class EXManageCreditCardFragment : Fragment() {

  private val paymentMethods = ArrayList<PaymentMethod>()

  private var adapter: ManageCreditCardsAdapter? = null
  private lateinit var exManageCreditCardViewModel: EXManageCreditCardViewModel
  private lateinit var listener: EXCreditCardListener

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    exManageCreditCardViewModel = ViewModelProviders.of(this, EXManageCreditCardViewModelFactory(PaymentRepository(TornerexAPI.paymentApiService)))[EXManageCreditCardViewModel::class.java]
    // listener is already set because onAttach runs before onCreate; the progress is hidden when
    // the first response reaches the observer.
    listener.showProgress()
    loadCards()
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    if (context is EXCreditCardListener){
      listener = context
    }else{
      // A host that does not implement the listener fails here, instead of later when listener is
      // first read.
      throw IllegalAccessException("Implement EXCreditCardListener")
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                            savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.ex_fragment_checkout_creditcards, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    listener.setToolbarTitle(getString(R.string.manage_cards))

    // Tied to viewLifecycleOwner, so a recreated view gets a new observer and the latest value; a
    // response without data keeps the old list but still hides progress.
    exManageCreditCardViewModel.getPaymentMethods().observe(viewLifecycleOwner, Observer { response ->
      response?.data?.let {
        paymentMethods.clear()
        paymentMethods.addAll(it)
        bindAdapter()
      }
      listener.hideProgress()
    })

    view.findViewById<RecyclerView>(R.id.cardsRV).layoutManager = LinearLayoutManager(context)

    view.findViewById<FloatingActionButton>(R.id.addCardBtn).setOnClickListener {
      listener.goToCreditCardView()
    }
  }

  fun loadCards() {
    exManageCreditCardViewModel.loadPaymentMethods()
  }

  private fun bindAdapter() {
    if (adapter == null) {
      // The adapter is created once and given the shared paymentMethods list; later loads pass the
      // list again through setPaymentMethods.
      adapter = ManageCreditCardsAdapter(context, paymentMethods, object : ManageCreditCardsAdapter.AdapterListener {
        override fun onItemAction(holder: RecyclerView.ViewHolder?) {
          adapter?.removeItemWithUndo(holder, view?.findViewById<RecyclerView>(R.id.cardsRV))
        }

        override fun onUndoExpired() {
          // Deletion waits until the undo window closes and uses whatever the adapter reports as
          // removed.
          deleteCards(adapter?.getRemovedPaymentMethods())
        }
      })
    } else {
      adapter!!.setPaymentMethods(paymentMethods)
    }
    // view!! relies on bindAdapter being called only from the observer, which runs while the view
    // lifecycle is active.
    view!!.findViewById<RecyclerView>(R.id.cardsRV).adapter = adapter
  }

  /**
   * Null or empty lists are ignored; each token gets its own delete request, and a failed one
   * triggers a reload in the view model.
   */
  private fun deleteCards(cardsToDelete: ArrayList<PaymentMethod>?) {
    if (cardsToDelete != null && cardsToDelete.size > 0) {
      cardsToDelete.indices.forEach { index ->
        exManageCreditCardViewModel.deletePaymentMethod(cardsToDelete[index].token)
      }
    }
  }
}
