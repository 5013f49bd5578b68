/*
 * Sets up a fragment's view model and hand-written binding by reflection when the view is created.
 * It then gives the binding the view's lifecycle owner before any subclass hook runs. This
 * requires the direct subclass to name concrete type arguments: a ViewModel class first, and
 * second a BaseBinding class with a static bind(View) or inflate(LayoutInflater, ViewGroup,
 * boolean).
 */
package com.garrilix.mvvm.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lxj.xpopup.XPopup
import java.lang.reflect.ParameterizedType

/**
 * Fragment base: the view model comes from the first type argument, the binding from the second
 * (its static inflate, or bound to layoutId()), then initView, createObserver and initData run once per view.
 */
abstract class BaseVmDbFragment<VM : ViewModel, DB : BaseBinding> : Fragment() {

    lateinit var mViewModel: VM
    lateinit var mDatabind: DB
    lateinit var mActivity: AppCompatActivity

    open fun layoutId(): Int = 0

    abstract fun initView(savedInstanceState: Bundle?)

    open fun createObserver() {}

    open fun initData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws on attach.
        mActivity = context as AppCompatActivity
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The arguments are read from the immediate superclass only. A deeper subclass whose
        // parent already fixed them has a plain Class there, and this cast throws.
        val types = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments
        // The view model is scoped to this fragment, so a recreated view gets the same instance
        // for as long as the fragment lives.
        mViewModel = ViewModelProvider(this).get(types[0] as Class<VM>)
        val binding = types[1] as Class<DB>
        // A non-zero layoutId inflates that layout and passes it to bind; zero uses the binding's
        // own inflate. Both are static methods, called with a null receiver.
        mDatabind = if (layoutId() != 0) {
            binding.getMethod("bind", View::class.java).invoke(null, inflater.inflate(layoutId(), container, false)) as DB
        } else {
            binding.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, inflater, container, false) as DB
        }
        return mDatabind.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is set before initView, so onBind has already run by the time the subclass uses the
        // binding.
        mDatabind.lifecycleOwner = viewLifecycleOwner
        initView(savedInstanceState)
        createObserver()
        initData()
    }

    fun isPageInvalid(): Boolean =
        !isAdded || activity == null || requireActivity().isFinishing || requireActivity().isDestroyed || view == null

    fun isStateInvalid(): Boolean = isPageInvalid()

    fun popupBuilder(): XPopup.Builder = XPopup.Builder(requireContext())
}

typealias BaseDbFragment<VM, DB> = BaseVmDbFragment<VM, DB>
