/*
 * Renders one program cell and keeps its text in a fragment-scoped ProgramDirectoryItemModel.
 * configureView can run before or after onCreateView: it always records the program, and when the
 * view exists it picks one of three looks by comparing with the two sentinel programs. The looks
 * are no-EPG, empty padding, or a real program. Text reaches the TextViews only through the
 * model's LiveData, which the view observes with its view lifecycle, while the background colour
 * is set on the view directly.
 */
package eu.ixmevio.bluescreen.ui.programDirectory

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import eu.ixmevio.bluescreen.R
import eu.ixmevio.bluescreen.common.EMPTY_PROGRAM
import eu.ixmevio.bluescreen.common.LayoutSpecification
import eu.ixmevio.bluescreen.common.NOEPG_PROGRAM
import eu.ixmevio.bluescreen.common.Program
import java.text.DateFormat
import java.util.Date

/**
 * One program cell; clickListener receives taps on the whole cell. A cell that the system
 * re-creates has none.
 */
class ProgramDirectoryItemFragment(val clickListener: View.OnClickListener? = null) : Fragment() {


    private var _rootView: View? = null
    /**
     * When no view exists yet, the spec is only stored; with a view, it resizes the root at once.
     */
    var layoutSpec: LayoutSpecification? = null
        set(spec) {
            field = spec
            // apply to view
            if (_rootView != null) {
                field!!.modifyLayoutParameter(_rootView!!)
            }
        }
    /**
     * Kept so onCreateView can apply a program that configureView received before the view
     * existed.
     */
    var program: Program? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.program_direcotry_item, container, false)
        rootView.setOnClickListener(clickListener)
        val programName = rootView.findViewById<TextView>(R.id.program_directory_item_name);
        val programStartAt = rootView.findViewById<TextView>(R.id.program_directory_start_time)

        // The ViewModel is scoped to this fragment, and the observers stop updating text once its
        // view is destroyed.
        val viewModel = ViewModelProviders.of(this).get(ProgramDirectoryItemModel::class.java)
        viewModel.programName.observe(viewLifecycleOwner, Observer<String> { programName.text = it })
        viewModel.programStart.observe(viewLifecycleOwner, Observer { programStartAt.text = it })
        this._rootView = rootView
        if (this.program != null) {
            configureView(program!!)
        }
        return rootView
    }


    fun configureView(program: Program) {
        this.program = program
        val view = this._rootView ?: return
        // Sentinels are matched with ==, that is equals, and the no-EPG check comes first; any
        // other program gets the normal look.
        if (program == NOEPG_PROGRAM) {
            configNoEPGView(view)
        } else if (program == EMPTY_PROGRAM) {
            configPaddingView(view)
        } else {
            configCommonView(view, program)
        }
    }

    private fun configCommonView(view: View, program: Program) {
        setBackgroundColor(view, program)
        val viewModel = ViewModelProviders.of(this).get(ProgramDirectoryItemModel::class.java)
        // postValue hands the value to the main thread, so the text updates after this call
        // returns rather than during it.
        viewModel.programName.postValue(program.name)
        viewModel.programStart.postValue(makeStartTimeContent(program))
    }

    private fun configPaddingView(view: View) {
        // context!! needs the fragment to be attached; the same holds for the other config
        // methods.
        val ctx = this.context!!
        view.setBackgroundColor(
            ctx.resources.getColor(
                R.color.colorPrimary,
                ctx.theme
            )
        )
        val viewModel = ViewModelProviders.of(this).get(ProgramDirectoryItemModel::class.java)
        viewModel.programName.postValue(ctx.resources.getText(R.string.no_program).toString())
        viewModel.programStart.postValue("......")
    }

    private fun configNoEPGView(view: View) {
        val ctx = this.context!!
        view.setBackgroundColor(
            ctx.resources.getColor(
                R.color.colorPrimaryDark,
                ctx.theme
            )
        )
        val viewModel = ViewModelProviders.of(this).get(ProgramDirectoryItemModel::class.java)
        viewModel.programName.postValue(ctx.resources.getText(R.string.no_epg).toString())
        viewModel.programStart.postValue("......")
    }


    private fun setBackgroundColor(view: View, program: Program) {
        // A currently playing program shares colorPrimaryDark with the no-EPG cell; other programs
        // use colorPrimary, like the padding cell.
        val colorId = if (program.isPlaying()) R.color.colorPrimaryDark else R.color.colorPrimary
        val ctx = this.context!!
        view.setBackgroundColor(ctx.resources.getColor(colorId, ctx.theme));
    }

    private fun makeStartTimeContent(program: Program): String {
        val format = DateFormat.getTimeInstance(DateFormat.SHORT)
        // startTime is read as epoch milliseconds and formatted in the default locale's short time
        // style; for example, a start at 20:30 in a US locale yields the begin_at text, a colon
        // and 8:30 PM.
        return "${this.context!!.getText(R.string.begin_at)}: ${format.format(Date(program.startTime))}"
    }
}
