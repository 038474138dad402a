/*
 * Runs a debounced video-on-demand search as the user types and shows the results in a child
 * vertical list. Every text change cancels any pending search. Queries of three or more characters
 * schedule a search one second later, which fetches on the IO dispatcher and updates the screen on
 * Main. Short input, an empty answer or an error shows a message line instead. D-pad focus can
 * leave the input by down, forward or right only while results are shown.
 */
package br.cdn.tv.br.stbnative.compose.search

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import br.cdn.tv.br.stbnative.R
import br.cdn.tv.br.stbnative.data.repositories.VodService
import br.cdn.tv.br.stbnative.presenter.VerticalListFragment
import br.cdn.tv.br.stbnative.utils.Status
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@AndroidEntryPoint
class SearchFragment : Fragment() {
    /**
     * Child list created in init and added to filtered_list; every search result is loaded into it
     * or cleared from it.
     */
    lateinit var listFragment: VerticalListFragment
    private lateinit var searchInput: EditText
    lateinit var messageText: TextView
    /**
     * Latest input text, written on every change; the delayed search reads it both as its query
     * and to spot stale answers.
     */
    var search: String = ""
    /**
     * Main-looper handler holding the pending debounce post; each change removes all its callbacks
     * before posting again, so at most one is waiting.
     */
    private val handler =  Handler(Looper.getMainLooper())
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    private fun enableNextFocus(){
        // Down goes into the loaded results (the default search starts from the cursor and finds
        // the side menu nearer than the grid); NO_ID hands the others back to the default search.
        searchInput.nextFocusDownId = androidx.leanback.R.id.browse_grid
        searchInput.nextFocusForwardId = View.NO_ID
        searchInput.nextFocusRightId = View.NO_ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            searchInput.setNextClusterForwardId(View.NO_ID)
        }
    }

    /**
     * Points down, forward, right and, from API 26, cluster-forward at the input itself, so those
     * keys keep focus on the input while there is nothing to move into.
     */
    private fun disableNextFocus(){
        searchInput.nextFocusDownId = searchInput.id
        searchInput.nextFocusForwardId = searchInput.id
        searchInput.nextFocusRightId = searchInput.id
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            searchInput.nextClusterForwardId = searchInput.id
        }
    }

    /**
     * Run from onViewCreated, so the views looked up here come from the layout inflated in
     * onCreateView.
     */
    private fun init(view: View) {
        listFragment = VerticalListFragment()
        searchInput = view.findViewById(R.id.search_input)
        messageText = view.findViewById(R.id.message_text)
        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.filtered_list, listFragment)
        fragmentTransaction.commit()
        val vodService = VodService(requireContext())
        searchInput.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(textValue: CharSequence?, start: Int, before: Int, count: Int) {
                search = textValue.toString()
                // Cancelling first means only the last change within a second searches; typing
                // "abc" then "abcd" 500 ms later runs one search, for "abcd".
                handler.removeCallbacksAndMessages(null)
                // Example: "ab" clears the list and shows the hint, while "abc" schedules a
                // search.
                if(search.length < 3) {
                    disableNextFocus()
                    listFragment.clearAdapter()
                    messageText.text = getString(R.string.like_looking_special)
                    messageText.visibility = View.VISIBLE
                } else {
                    // Debounce: search only after typing pauses for a second
                    handler.postDelayed({
                        lifecycleScope.launch(Dispatchers.IO) {
                            // Read after the one-second delay, so this is the text at launch time;
                            // it is compared with search again once the answer arrives.
                            val query = search
                            val resource = vodService.searchVod(query);
                            withContext(Dispatchers.Main) {
                                // A slow answer for text that has changed since is dropped.
                                if (query != search) return@withContext
                                when(resource.status) {
                                    Status.SUCCESS -> {
                                        // Cleared in both success branches, so earlier results
                                        // never stay behind the no-results message.
                                        listFragment.clearAdapter()
                                        if(!resource.data.isNullOrEmpty()) {
                                            messageText.visibility = View.INVISIBLE
                                            listFragment.loadData(resource.data!!)
                                            enableNextFocus();
                                        } else {
                                            disableNextFocus()
                                            messageText.text = getString(R.string.unfortunately_find_results_search)
                                            messageText.visibility = View.VISIBLE
                                        }
                                    }
                                    // On error the previous results stay in the list, but focus is
                                    // kept on the input and the error message is shown.
                                    Status.ERROR -> {
                                        disableNextFocus()
                                        messageText.text = getString(R.string.error_try_search)
                                        messageText.visibility = View.VISIBLE
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }, 1000L)
                }
            }

            // Only onTextChanged is used; the other two callbacks are required by TextWatcher and
            // left empty.
            override fun afterTextChanged(s: Editable?) {}
        })
    }
}
