/*
 * THViewModel with nothing added beyond its disposable clearing.
 */
package com.tornerex.base.viewModel

class BaseViewModel : THViewModel()
