/*
 * Turns a TextView's text changes into an RxJava Observable. Each subscription installs its own
 * watcher, which emits the new text on every change and removes itself from the view when
 * disposed.
 */
package unnamed

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class TextViewTextChangeObservable(val view: TextView) : Observable<CharSequence>() {
    override fun subscribeActual(observer: Observer<in CharSequence>) {
        var listener = TextViewTextWatcher(view, observer)
        // onSubscribe comes first so the observer can dispose at once; the watcher is attached
        // only if it is still live.
        observer.onSubscribe(listener)
        if (!listener.isDisposed) view.addTextChangedListener(listener)
    }

    fun value(): CharSequence = view.text

    class TextViewTextWatcher(val view: TextView, val observer: Observer<in CharSequence>) : MainThreadDisposable(), TextWatcher {

        override fun afterTextChanged(s: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            if (!isDisposed) observer.onNext(s)
        }

        override fun onDispose() {
            view.removeTextChangedListener(this)
        }
    }
}
