package unnamed

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import java.util.Locale

/**
 * Dropdown of fixed options for a MaterialAutoCompleteTextView: every option is offered whatever
 * has been typed. Kind 0 lists banks (BankInfo, shown by name in the UI language); kind 1 lists
 * plain labels.
 */
class SuggestionAdapter(context: Context, private val options: List<Any>, private val kind: Int) :
    ArrayAdapter<Any>(context, android.R.layout.simple_dropdown_item_1line, options) {

    private val allOptions = object : Filter() {
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            values = options
            count = options.size
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) = notifyDataSetChanged()

        override fun convertResultToString(resultValue: Any?): CharSequence = label(resultValue)
    }

    override fun getFilter(): Filter = allOptions

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        (view as? TextView)?.text = label(getItem(position))
        return view
    }

    private fun label(option: Any?): String {
        if (kind == 0 && option is BankInfo) {
            return if (Locale.getDefault().language == "fa") option.nameFa else option.nameEn
        }
        return option?.toString() ?: ""
    }
}
