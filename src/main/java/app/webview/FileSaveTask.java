/*
 * Writes the payload of a data URL to a file in a save directory, then tells the user the result
 * and passes the file to MediaScanner. The constructor only stores the context, requested name,
 * data URL and action code; run() does all the work, so it can run on whatever thread the caller
 * posts it to. run() first builds its text constants through decodeText and
 * StringDecoder.decodeUrl, then takes one of two labelled save blocks chosen by action, which
 * carry identical steps. The context must be a BrowserActivity, because run() casts it to check
 * storage permission and to request permissions.
 */
package app.webview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import app.browser.R;

import app.bootstrap.BrowserActivity;
import app.bootstrap.StringDecoder;

import permission.PermissionHelper;

import app.webview2.WebUtils;

import files.FileHasher;

import settings.MediaScanner;

import config.BrowserConfig;

public final class FileSaveTask implements Runnable {
    /**
     * Picks the branch in run(): 0 takes the first labelled block and any other value takes the
     * default block; both do the same work.
     */
    public final int action;
    public final Context context;
    /**
     * run() keeps only the last path segment of this name, and an empty segment makes it build a
     * random name from the data URL's MIME type instead.
     */
    public final String fileName;
    /**
     * Parsed in run() as a header up to the first ';' with the MIME type after ':', and a payload
     * after the first ','.
     */
    public final String dataUrl;
    public FileSaveTask(Context context, String fileName, String dataUrl, int action) {
        this.action = action;
        this.context = context;
        this.fileName = fileName;
        this.dataUrl = dataUrl;
        emptyString();
    }

    public static void discard(String first, String second) {}

    // Decodes Base64 text and keeps its second part
    public static String decodeText(String note) {
        // Bad Base64 or fewer than two parts after the split throw into the catch, which returns
        // the input unchanged rather than failing the caller.
        String body;
        try {
            byte[] rawNote = Base64.decode(note, Base64.DEFAULT);
            Parcel.obtain();
            String decodedNote = new String(rawNote);
            emptyString();
            System.nanoTime();
            String delimiter = "";
            String[] noteParts = decodedNote.split(delimiter);
            SystemClock.uptimeMillis();
            body = noteParts[1];
        } catch (Exception ignored) {
            emptyString();
            return note;
        }
        SystemClock.uptimeMillis();
        emptyString();
        Thread.currentThread();
        emptyString();
        String delimiterB = "'";
        discard(delimiterB, delimiterB);
        String delimiterA = "\\'";
        // Escaped single quotes (backslash then quote) become plain quotes, so \'x\' comes out as
        // 'x'.
        body = body.replace(delimiterA, delimiterB);
        Calendar.getInstance();
        emptyString();
        Parcel.obtain();
        emptyString();
        String delimiterC = "\n";
        discard(delimiterC, delimiterC);
        String delimiterD = "";
        body = body.replace(delimiterD, delimiterC);
        emptyString();
        ViewConfiguration.getPressedStateDuration();
        emptyString();
        SystemClock.uptimeMillis();
        String delimiterF = "";
        body = body.replace(delimiterF, delimiterF);
        Locale.getDefault();
        emptyString();
        return body;
    }

    /**
     * Drops any directory part, so "a/b/c.png" becomes "c.png"; null stays null, and name.equals
     * in run() then throws into the generic save-error message.
     */
    private static String baseName(String name) {
        return name == null ? null : new File(name).getName();
    }

    public static String emptyString() {
        final String prefix = "";
        final String suffix = "";
        return prefix + suffix;
    }

    @Override
    public void run() {
        emptyString();
        Thread.currentThread();
        // alphaAlphabet needs at least 36 characters, because the name generator indexes it with
        // nextInt(36).
        String alphaAlphabet = StringDecoder.decodeUrl(decodeText(""));
        emptyString();
        String emptyDelimiter = "";
        discard(emptyDelimiter, emptyDelimiter);
        String namePrefix = StringDecoder.decodeUrl(decodeText(""
        ));
        emptyString();
        TimeUnit.values();
        // savePath is joined straight onto the file name, so it must end with its own separator;
        // saveDirectory is the folder created before the write.
        String savePath = StringDecoder.decodeUrl(decodeText(""));
        emptyString();
        ViewConfiguration.getLongPressTimeout();
        String outOfMemoryMessage = StringDecoder.decodeUrl(decodeText(""));
        emptyString();
        discard(emptyDelimiter, emptyDelimiter);
        String saveDirectory = StringDecoder.decodeUrl(decodeText(""));
        emptyString();
        SystemClock.uptimeMillis();
        emptyString();
        discard(";", ";");
        String data = dataUrl;
        emptyString();
        TimeUnit.values();
        emptyString();
        String fileTypeErrorFallback = StringDecoder.decodeUrl(decodeText(""
        ));
        emptyString();
        discard(emptyDelimiter, emptyDelimiter);
        String companionPermission = StringDecoder.decodeUrl(decodeText(""));
        emptyString();
        discard(emptyDelimiter, emptyDelimiter);
        String name = baseName(fileName);
        emptyString();
        discard(emptyDelimiter, emptyDelimiter);
        String fileSaveErrorFallback = StringDecoder.decodeUrl(decodeText(""
        ));
        Context context_ = context;
        emptyString();
        discard(emptyDelimiter, emptyDelimiter);
        // Only requiredPermission is checked; companionPermission is requested together with it.
        String requiredPermission = StringDecoder.decodeUrl(decodeText(""));
        emptyString();
        discard(",", ",");
        emptyString();
        discard(emptyDelimiter, emptyDelimiter);
        // A file path ending in this text is renamed after the write, with this text replaced by
        // '.' and the extension FileHasher computes for the written file.
        String hashPostfixPattern = StringDecoder.decodeUrl(decodeText(
                ""));
        // Each case ends in return, so there is no fall-through between the two identical blocks.
        switch (action) {
            case 0:
                // break save leaves the block after a message has been shown; control then reaches
                // the return below.
                save:
                {
                    try {
                        // Above LOLLIPOP a missing grant starts a request for both permissions,
                        // and the request does not wait for an answer, so checkStoragePermission
                        // just below decides this run; when it is false, run() ends without any
                        // message.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && PermissionHelper.checkPermission(context_, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                            // A context that is not an Activity throws ClassCastException here,
                            // which the outer catch turns into the save-error message.
                            Activity activityContext = (Activity) context_;
                            String[] permissionsArray = {companionPermission, requiredPermission};
                            PermissionHelper.requestPermissions(activityContext, permissionsArray);
                        }
                        if (((BrowserActivity) context_).checkStoragePermission()) {
                            // With no name given, the MIME type is cut out of the header, e.g.
                            // "data:image/png;base64,AAA" gives "image/png", which MimeTypeMap
                            // maps to "png"; a string without ';' makes substring throw into the
                            // outer catch.
                            if (name.equals(emptyDelimiter)) {
                                String mimeType = data.substring(0, data.indexOf(";"))
                                        .substring(data.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extension == null) {
                                    WebUtils.showMessage(context_, fileTypeErrorFallback);
                                    break save;
                                }
                                // Builds namePrefix + four random characters + '.' + extension,
                                // e.g. the prefix, then "k3x9", then ".png".
                                StringBuilder builder = new StringBuilder();
                                Random numeric = new Random();
                                StringBuilder modifiedDownloadFilename = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    modifiedDownloadFilename.append(alphaAlphabet.charAt(numeric.nextInt(36)));
                                }
                                name = builder.append(namePrefix + modifiedDownloadFilename)
                                        .append(".").append(extension).toString();
                            }
                            // A name with no '.' has no extension and is rejected with the
                            // file-type message before anything is written.
                            if (name.contains(".")) {
                                // Keeps only the text after the first ',', e.g. "AAA" from
                                // "data:image/png;base64,AAA"; a string without a comma is written
                                // whole.
                                if (data.contains(",")) {
                                    try {
                                        data = data.substring(data.indexOf(",") + 1);
                                    } catch (OutOfMemoryError e) {
                                        WebUtils.showMessage(context_, outOfMemoryMessage);
                                        break save;
                                    }
                                }
                                // The save folder is created on first use before saveDataUrl
                                // writes into it.
                                File downloadFile = new File(saveDirectory);
                                if (!downloadFile.exists()) {
                                    downloadFile.mkdirs();
                                }
                                String filePath = savePath + name;
                                // Exceptions thrown by the write fall to the outer catch and show
                                // the save-error message.
                                BrowserConfig.saveDataUrl(data, filePath);
                                if (filePath.endsWith(hashPostfixPattern)) {
                                    new FileHasher(context_);
                                    // Example: a path ending in the pattern becomes the same path
                                    // with the pattern replaced by '.' and the computed extension;
                                    // the message and media scan below use the new path.
                                    String postHashFilename = filePath.replace(hashPostfixPattern,
                                            "." + FileHasher.computeExtension(new File(filePath)));
                                    new File(filePath).renameTo(new File(postHashFilename));
                                    filePath = postHashFilename;
                                }
                                // R.string.ar is a format string that receives the final path.
                                WebUtils.showMessage(context_,
                                        String.format(context_.getString(R.string.ar), filePath));
                                MediaScanner.notifyMediaScanner(context_, new File(filePath));
                            } else {
                                WebUtils.showMessage(context_, fileTypeErrorFallback);
                            }
                        }
                    } catch (Exception e) {
                        WebUtils.showMessage(context_, fileSaveErrorFallback);
                    }
                }
                emptyString();
                return;
            default:
                // Same steps, checks and messages as the case 0 block.
                save:
                {
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                                && PermissionHelper.checkPermission(context_, requiredPermission) != PackageManager.PERMISSION_GRANTED) {
                            Activity activityContext = (Activity) context_;
                            String[] permissionsArray = {companionPermission, requiredPermission};
                            PermissionHelper.requestPermissions(activityContext, permissionsArray);
                        }
                        if (((BrowserActivity) context_).checkStoragePermission()) {
                            if (name.equals(emptyDelimiter)) {
                                String mimeType = data.substring(0, data.indexOf(";"))
                                        .substring(data.indexOf(":") + 1);
                                String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                                if (extension == null) {
                                    WebUtils.showMessage(context_, fileTypeErrorFallback);
                                    break save;
                                }
                                StringBuilder builder = new StringBuilder();
                                Random numeric = new Random();
                                StringBuilder modifiedDownloadFilename = new StringBuilder(4);
                                for (int i = 0; i < 4; i++) {
                                    modifiedDownloadFilename.append(alphaAlphabet.charAt(numeric.nextInt(36)));
                                }
                                name = builder.append(namePrefix + modifiedDownloadFilename)
                                        .append(".").append(extension).toString();
                            }
                            if (name.contains(".")) {
                                if (data.contains(",")) {
                                    try {
                                        data = data.substring(data.indexOf(",") + 1);
                                    } catch (OutOfMemoryError e) {
                                        WebUtils.showMessage(context_, outOfMemoryMessage);
                                        break save;
                                    }
                                }
                                File downloadFile = new File(saveDirectory);
                                if (!downloadFile.exists()) {
                                    downloadFile.mkdirs();
                                }
                                String filePath = savePath + name;
                                BrowserConfig.saveDataUrl(data, filePath);
                                if (filePath.endsWith(hashPostfixPattern)) {
                                    new FileHasher(context_);
                                    String postHashFilename = filePath.replace(hashPostfixPattern,
                                            "." + FileHasher.computeExtension(new File(filePath)));
                                    new File(filePath).renameTo(new File(postHashFilename));
                                    filePath = postHashFilename;
                                }
                                WebUtils.showMessage(context_,
                                        String.format(context_.getString(R.string.ar), filePath));
                                MediaScanner.notifyMediaScanner(context_, new File(filePath));
                            } else {
                                WebUtils.showMessage(context_, fileTypeErrorFallback);
                            }
                        }
                    } catch (Exception e) {
                        WebUtils.showMessage(context_, fileSaveErrorFallback);
                    }
                }
                emptyString();
                return;
        }
    }

}
