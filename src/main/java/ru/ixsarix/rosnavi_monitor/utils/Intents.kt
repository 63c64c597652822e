package ru.ixsarix.rosnavi_monitor.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import ru.ixsarix.rosnavi_monitor.RosnaviApp
import java.io.File

const val PROVIDER_AUTHORITY = "ru.ixsarix.rosnavi_monitor.provider"

/**
 * A ready chooser for a letter: recipients (plain or "mailto:"), subject, the texts one per line,
 * and the files as readable content URIs of the app's FileProvider.
 */
fun makeChooserIntent(title: String, subject: String, emails: Array<String>, texts: ArrayList<String>,
                      files: Array<File>): Intent =
    Intent.createChooser(makeSendIntent(RosnaviApp.app, subject, emails, texts.toTypedArray(), files), title)

/** The plain send intent of makeChooserIntent; null files are skipped. */
fun makeSendIntent(context: Context, subject: String, emails: Array<String>, texts: Array<String>,
                   files: Array<out File?>): Intent =
    Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        type = "*/*"
        putExtra(Intent.EXTRA_EMAIL, emails.map { it.removePrefix("mailto:") }.toTypedArray())
        putExtra(Intent.EXTRA_SUBJECT, subject)
        putExtra(Intent.EXTRA_TEXT, texts.joinToString("\n"))
        putParcelableArrayListExtra(Intent.EXTRA_STREAM,
            files.filterNotNull().mapTo(ArrayList<Uri>()) { FileProvider.getUriForFile(context, PROVIDER_AUTHORITY, it) })
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
