/*
 * AnswerIdiomNewFragment is another name for AnswerIdiomThousandFragment; both denote one class.
 */
package com.garrilix.answer.fragment

typealias AnswerIdiomNewFragment = com.garrilix.answer.mvvm.ui.fragment.AnswerIdiomThousandFragment
