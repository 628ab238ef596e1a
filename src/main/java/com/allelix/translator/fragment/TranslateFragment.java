/*
 * Runs a two-way translation screen with speech input and spoken output. Text is submitted from
 * either box through the keyboard action, or spoken through the system recognizer. It is then
 * URL-encoded into a GET query built from the stored translate URL and language codes, and fetched
 * by a background AsyncTask. The parsed reply fills the opposite box and is saved as a history
 * record, which the favorite button then toggles through currentRecord. The sourceActive flag is
 * set when a speak layout is clicked and read when the recognizer returns, so it decides both the
 * target box and the translation direction. The TextToSpeech engine is created only after the
 * data-check activity reports success, so it stays null until then.
 */
package com.allelix.translator.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.allelix.translator.R;
import com.allelix.translator.model.HistoryItem;
import com.allelix.translator.storage.DatabaseSetup;
import com.allelix.translator.storage.LanguageDb;
import com.allelix.translator.storage.WordDatabase;
import com.allelix.translator.transfloating.FloatingTransService;
import com.allelix.translator.transfloating.LiveTranslateService;
import com.allelix.translator.util.AdHelper;
import com.allelix.translator.util.AppPrefs;
import com.allelix.translator.util.AppUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;

/**
 * Listens for its own clicks and for the speech engine's init callback. Every clickable view is
 * registered with this fragment in bindViews, and onClick dispatches on the view id.
 */
public class TranslateFragment extends Fragment implements View.OnClickListener, TextToSpeech.OnInitListener {

    /**
     * Share, copy, speak and favorite icons are shown and hidden together by setButtonsVisible.
     * The two cancel icons are toggled separately by the text watchers, based only on whether a
     * box is empty.
     */
    ImageView cancelSourceButton, cancelTargetButton, sourceSpeakButton, targetSpeakButton,
            sourceShareButton, targetShareButton, sourceCopyButton, targetCopyButton, favoriteButton;
    EditText sourceText, targetText;
    TextView targetSpeakLabel, sourceSpeakLabel;
    LinearLayout sourceSpeakLayout, targetSpeakLayout;
    /**
     * The record most recently inserted by TranslateTask. It is null until the first translation
     * that parses and is stored, and each later stored translation replaces it, so the favorite
     * button always acts on the latest stored record.
     */
    HistoryItem currentRecord;
    LanguageDb languageStore;
    WordDatabase historyStore;
    /**
     * True when the source box is the input side. It starts true and is changed only by clicks on
     * the two speak layouts. Because the recognizer returns asynchronously, onActivityResult reads
     * the value that was set before the recognizer launched.
     */
    boolean sourceActive = true;
    /**
     * Shared by every TranslateTask. Each task's onPreExecute overwrites it, so with two tasks in
     * flight, only the newer dialog can be dismissed through this field.
     */
    ProgressDialog progressDialog;
    /**
     * Stays null until onActivityResult receives a passing voice-data check. After that it is
     * replaced on each passing check and shut down in onDestroy.
     */
    TextToSpeech tts;
    /**
     * Cancel icons are left out on purpose; the text watchers own their visibility.
     */
    private void setButtonsVisible(boolean visible) {
        if (visible) {
            targetShareButton.setVisibility(View.VISIBLE);
            sourceShareButton.setVisibility(View.VISIBLE);
            sourceCopyButton.setVisibility(View.VISIBLE);
            targetCopyButton.setVisibility(View.VISIBLE);
            targetSpeakButton.setVisibility(View.VISIBLE);
            sourceSpeakButton.setVisibility(View.VISIBLE);
            favoriteButton.setVisibility(View.VISIBLE);

        } else {
            favoriteButton.setVisibility(View.GONE);
            targetShareButton.setVisibility(View.GONE);
            sourceShareButton.setVisibility(View.GONE);
            sourceCopyButton.setVisibility(View.GONE);
            targetCopyButton.setVisibility(View.GONE);
            targetSpeakButton.setVisibility(View.GONE);
            sourceSpeakButton.setVisibility(View.GONE);
        }
    }

    // 88: result of the TTS data check, 100: result of speech recognition
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 88) {
            // Any result other than CHECK_VOICE_DATA_PASS sends the user to install TTS data, and
            // tts is then left unset. An engine from an earlier check is shut down before it is
            // replaced.
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                if (tts != null) {
                    tts.shutdown();
                }
                // Passing this fragment as the listener routes the engine's ready status to onInit
                // below.
                tts = new TextToSpeech(getActivity(), this);
            } else {
                try {
                    Intent installTTSIntent = new Intent();
                    installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installTTSIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first, most likely hypothesis is used. A null list, an empty list or an
                // empty first string leaves both boxes untouched.
                if ((thingsYouSaid != null && (thingsYouSaid.size() > 0)) && thingsYouSaid.get(0) != null && !thingsYouSaid.get(0).equals("")) {
                    if (sourceActive) {
                        sourceText.setText(thingsYouSaid.get(0));

                        if ((sourceText.getText().toString() != null) && (!sourceText.getText().toString().equals(""))) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                // UTF-8 form encoding makes the text safe as a query value; for
                                // example "hi there" becomes "hi+there".
                                String inputDataStr = URLEncoder.encode(sourceText.getText().toString(),"UTF-8");
                                TranslateTask task = new TranslateTask(true);
                                // sl is the source language and tl the target language. The true
                                // flag makes the reply fill targetText and stores the record as
                                // source to target.
                                task.execute(AppPrefs.getTranslateUrl(getActivity()) + "?client=gtx&sl="
                                        + AppPrefs.getSourceLanguage(getActivity())
                                        + "&tl="
                                        + AppPrefs.getTargetLanguage(getActivity())
                                        + "&dt=t&ie=UTF-8&oe=UTF-8&q="
                                        + inputDataStr);
                            } else {
                                Toast.makeText(getActivity(),
                                        R.string.main_no_internet,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {
                        targetText.setText(thingsYouSaid.get(0));
                        if ((targetText.getText().toString() != null) && (!targetText.getText().toString().equals(""))) {
                            if (AppUtils.isNetworkAvailable(getActivity())) {
                                String inputDataStr = URLEncoder.encode(targetText.getText().toString(),"UTF-8");
                                TranslateTask task = new TranslateTask(false);
                                // The languages are swapped here, with sl as the target language
                                // and tl as the source language. The false flag makes the reply
                                // fill sourceText.
                                task.execute(AppPrefs.getTranslateUrl(getActivity()) + "?client=gtx&sl="
                                        + AppPrefs.getTargetLanguage(getActivity())
                                        + "&tl="
                                        + AppPrefs.getSourceLanguage(getActivity())
                                        + "&dt=t&ie=UTF-8&oe=UTF-8&q="
                                        + inputDataStr);
                            } else {
                                Toast.makeText(getActivity(),
                                        R.string.main_no_internet,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSrcShareMain:
                AppUtils.shareText(getActivity(), sourceText.getText().toString());
                break;
            case R.id.imgTarShareMain:
                AppUtils.shareText(getActivity(), targetText.getText().toString());
                break;
            case R.id.imgSrcCopyMain:
                AppUtils.copyToClipboard(getActivity(), sourceText.getText().toString());
                break;
            case R.id.imgTarCopyMain:
                AppUtils.copyToClipboard(getActivity(), targetText.getText().toString());
                break;
            // Both cancel icons clear both boxes. Each setText("") fires the text watchers with
            // length 0, which also hide both cancel icons.
            case R.id.imgCancelSrcMain:
                setButtonsVisible(false);
                targetText.setText("");
                sourceText.setText("");
                break;
            case R.id.imgCancelTarMain:
                setButtonsVisible(false);
                targetText.setText("");
                sourceText.setText("");
                break;
            // Flips the flag on the in-memory record between 0 and 1, swaps the icon to match, and
            // then persists the change with updateFavorite. A click before any record exists does
            // nothing.
            case R.id.imgFavoriteMain:
                if (currentRecord != null) {
                    if (currentRecord.getFavorite() == 0) {
                        currentRecord.setFavorite(1);
                        favoriteButton.setImageResource(R.drawable.ic_like_2);
                        Toast.makeText(getActivity(), "add to favorite", Toast.LENGTH_SHORT).show();
                    } else {
                        currentRecord.setFavorite(0);
                        favoriteButton.setImageResource(R.drawable.ic_dislike);
                        Toast.makeText(getActivity(), "remove from favorite", Toast.LENGTH_SHORT).show();
                    }
                    historyStore.updateFavorite(currentRecord);
                }

                break;
            // Reads the box aloud in the source language. The target icon below uses the target
            // language.
            case R.id.imgSrcSpeakMain:
                speakText(sourceText.getText().toString(), true);
                break;
            // The side is recorded before the recognizer starts so that the result can be routed
            // to the right box. Recognition is skipped with a toast when there is no network.
            case R.id.lnSrcSpeakMain:

                sourceActive = true;
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    startVoiceRecognition(sourceActive);
                } else {
                    Toast.makeText(getActivity(),
                            R.string.main_no_internet,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.imgTarSpeakMain:
                speakText(targetText.getText().toString(), false);
                break;
            case R.id.lnTarSpeakMain:
                sourceActive = false;
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    startVoiceRecognition(sourceActive);
                } else {
                    Toast.makeText(getActivity(),
                            R.string.main_no_internet,
                            Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * bindViews runs on every view creation, so the database setup and the voice-data check are
     * repeated whenever the view is recreated.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translate, container, false);
        bindViews(view);
        LinearLayout lnNative = view.findViewById(R.id.lnNative);
        // The true flag is passed through to AdHelper unchanged; its meaning depends on that
        // helper.
        AdHelper.loadNativeAd(lnNative, getActivity(), true);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The engine is null if the voice-data check never passed. stop ends any current speech
        // before shutdown releases the engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume so that the labels reflect language choices changed on other
        // screens.
        refreshLanguageLabels();
        try {
            // The floating translation service is stopped while this screen is in front, as told
            // by its static running flag.
            if (FloatingTransService.isRunning) {
                getActivity().stopService(new Intent(getActivity(), FloatingTransService.class));
            }

            // The live service is started only when the preference is on and its own flag says it
            // is not already running, which avoids repeated starts on each resume.
            if (AppPrefs.isLiveTranslate(getActivity()) && !LiveTranslateService.isRunning) {
                // From Android O onward, an app starts a service it wants in the foreground with
                // startForegroundService. Older versions use plain startService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getActivity().startForegroundService(new Intent(getActivity(), LiveTranslateService.class));
                } else {
                    getActivity().startService(new Intent(getActivity(), LiveTranslateService.class));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds the views and wires their listeners, then opens the stores, then requests the
     * voice-data check. The order matters because setupTextListeners needs the bound views and the
     * stores must exist before any translation is stored.
     */
    private void bindViews(View view) {
        cancelSourceButton = view.findViewById(R.id.imgCancelSrcMain);
        cancelTargetButton = view.findViewById(R.id.imgCancelTarMain);
        favoriteButton = view.findViewById(R.id.imgFavoriteMain);
        sourceSpeakButton = view.findViewById(R.id.imgSrcSpeakMain);
        targetSpeakButton = view.findViewById(R.id.imgTarSpeakMain);
        sourceShareButton = view.findViewById(R.id.imgSrcShareMain);
        targetShareButton = view.findViewById(R.id.imgTarShareMain);
        sourceCopyButton = view.findViewById(R.id.imgSrcCopyMain);
        targetCopyButton = view.findViewById(R.id.imgTarCopyMain);

        sourceText = view.findViewById(R.id.edtInputMain);
        // A raw type of plain text, without the multi-line flag, makes the keyboard send editor
        // actions to the listeners in setupTextListeners. It does this without changing how the
        // view displays text.
        sourceText.setRawInputType(
                InputType.TYPE_CLASS_TEXT);

        targetText = view.findViewById(R.id.edtoutputMain);
        targetText.setRawInputType(
                InputType.TYPE_CLASS_TEXT);

        sourceSpeakLabel = view.findViewById(R.id.tvSrcSpeakMain);
        targetSpeakLabel = view.findViewById(R.id.tvTarSpeakMain);

        sourceSpeakLayout = view.findViewById(R.id.lnSrcSpeakMain);
        targetSpeakLayout = view.findViewById(R.id.lnTarSpeakMain);

        favoriteButton.setOnClickListener(this);
        cancelSourceButton.setOnClickListener(this);
        cancelTargetButton.setOnClickListener(this);
        sourceSpeakButton.setOnClickListener(this);
        targetSpeakButton.setOnClickListener(this);
        targetShareButton.setOnClickListener(this);
        sourceShareButton.setOnClickListener(this);
        sourceSpeakLayout.setOnClickListener(this);
        targetSpeakLayout.setOnClickListener(this);
        targetCopyButton.setOnClickListener(this);
        sourceCopyButton.setOnClickListener(this);
        // Both boxes start empty, so the action icons are hidden until a reply arrives.
        setButtonsVisible(false);
        setupTextListeners();

        DatabaseSetup dbSetup = new DatabaseSetup(getActivity());
        // initialize is called before the two stores are constructed.
        dbSetup.initialize();
        languageStore = new LanguageDb(getActivity());
        historyStore = new WordDatabase(getActivity());
        try {
            Intent checkTTSIntent = new Intent();
            checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
            // The result comes back to onActivityResult with request code 88, which is where tts
            // gets created.
            startActivityForResult(checkTTSIntent, 88);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up the display name for each stored language code and writes it into the speak label
     * and the box hint. A null or empty name leaves the previous label and hint in place. Any
     * exception during lookup is logged and stops the rest of the update.
     */
    private void refreshLanguageLabels() {
        try {
            if (languageStore.getLanguage(AppPrefs.getSourceLanguage(getActivity())).getName() != null
                    && !languageStore.getLanguage(AppPrefs.getSourceLanguage(getActivity())).getName().equals("")) {
                sourceSpeakLabel.setText(languageStore.getLanguage(AppPrefs.getSourceLanguage(getActivity())).getName());
                sourceText.setHint(languageStore.getLanguage(AppPrefs.getSourceLanguage(getActivity())).getName());
            }

            if (languageStore.getLanguage(AppPrefs.getTargetLanguage(getActivity())).getName() != null
                    && !languageStore.getLanguage(AppPrefs.getTargetLanguage(getActivity())).getName().equals("")) {
                targetSpeakLabel.setText(languageStore.getLanguage(AppPrefs.getTargetLanguage(getActivity())).getName());
                targetText.setHint(languageStore.getLanguage(AppPrefs.getTargetLanguage(getActivity())).getName());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("xxxxx", "Error: setStatusSpeak()");
        }
    }

    private void speakText(String text, boolean isSource) {
        try {
            // Maps the stored speed setting to a rate: 0 gives 0.5, 1 gives 1.0 and 2 gives 1.5.
            // Any other value keeps the rate set by the previous call.
            if (AppPrefs.getSpeakSpeed(getActivity()) == 0) {
                tts.setSpeechRate(0.5F);
            } else if (AppPrefs.getSpeakSpeed(getActivity()) == 1) {
                tts.setSpeechRate(1.0F);
            } else if (AppPrefs.getSpeakSpeed(getActivity()) == 2) {
                tts.setSpeechRate(1.5F);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isSource) {
            try {
                // The stored code is used directly as the locale language, so a code such as "fr"
                // gives new Locale("fr").
                int result = tts.setLanguage(new Locale(AppPrefs.getSourceLanguage(getActivity())));
                // If the engine lacks data for the locale or does not support it, speech falls
                // back to English instead of staying silent.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.d("xxxx", "TextToSpeech is not supported this Language");
                    tts.setLanguage(Locale.ENGLISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                int result = tts.setLanguage(new Locale(AppPrefs.getTargetLanguage(getActivity())));
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.d("xxxx", "TextToSpeech is not supported this Language");
                    tts.setLanguage(Locale.ENGLISH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (tts.isSpeaking()) {
                tts.stop();
                // QUEUE_FLUSH drops any queued utterances, so the new text starts right away in
                // both branches.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("xxxxxxx", "error: speakTextToSpeech");
        }
    }

    /**
     * Builds a free-form recognition request whose language extras all carry the code of the
     * chosen side, and launches it with request code 100.
     */
    private void startVoiceRecognition(boolean isSource) {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            if (isSource) {
                // The stored language code is passed for every language extra; the model is free
                // form.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                        AppPrefs.getSourceLanguage(getActivity()));
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                        AppPrefs.getSourceLanguage(getActivity()));
                intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
                        AppPrefs.getSourceLanguage(getActivity()));
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            } else {
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                        AppPrefs.getTargetLanguage(getActivity()));
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
                        AppPrefs.getTargetLanguage(getActivity()));
                intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE,
                        AppPrefs.getTargetLanguage(getActivity()));
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                        RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            }
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                    getString(R.string.speech_prompt));
            try {
                // The recognized text comes back to onActivityResult with request code 100.
                startActivityForResult(intent, 100);
            } catch (ActivityNotFoundException notFound) {
                Toast.makeText(getActivity(),
                        getString(R.string.speech_not_supported),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches one translation off the main thread and writes it into the box opposite the input.
     * isSource true means the source box was the input, so the reply fills targetText and the
     * record is stored as source to target. false does the reverse.
     */
    public class TranslateTask extends AsyncTask<String, Void, String> {

        boolean isSource;

        public TranslateTask(boolean isSource) {
            this.isSource = isSource;
        }

        @Override
        protected String doInBackground(String... strings) {
            String inputStr = "";

            try {
                inputStr = fetchJson(strings[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return inputStr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIcon(R.drawable.icon);
                progressDialog.setTitle("Translating");
                progressDialog.setMessage("Please wait!");
                progressDialog.setCancelable(true);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
                // If the dialog cannot be shown, a short toast takes its place.
                Toast.makeText(getActivity(), "Translating", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An empty string from a non-200 reply, or from a failed fetch, ends here with only
            // the dialog dismissed.
            if (s != null && !s.equals("")) {
                String result = "";
                // Each new reply starts with the unliked icon, because a fresh record is about to
                // replace currentRecord.
                favoriteButton.setImageResource(R.drawable.ic_dislike);
                // The icons are shown for any non-empty reply, before the error sentinel is
                // checked.
                setButtonsVisible(true);
                if (isSource) {
                    // The sentinel comes from fetchJson's catch block, so the request failed and
                    // the user gets a toast instead of a result.
                    if (!s.equals("[\"ERROR\"]")) {
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            // The first element is taken as an array of segments, and each
                            // segment's string at index 0 is appended in order. For example,
                            // [[["Hola ","Hello "],["mundo","world"]]] yields "Hola mundo". A
                            // payload of a different shape throws, and the catch below logs it
                            // and stores no record.
                            for (int i = 0; i < jsonArray.getJSONArray(0).length(); i++) {
                                result += jsonArray.getJSONArray(0).getJSONArray(i).getString(0);
                            }
                            targetText.setText(result);

                            // Auto-speak reads the translation in the target language, the
                            // language of the box it was written to.
                            if (AppPrefs.isAutoSpeak(getActivity())) {
                                speakText(result, false);
                            }
                        } catch (Exception e) {
                            Log.d("JSONFeedTask", e.getLocalizedMessage());
                            // Returning here skips storing the record, so currentRecord keeps the
                            // previous translation.
                            return;
                        }
                        try {
                            // The record holds the source language, the target language, the input
                            // text and the translated text. The timestamp is in milliseconds since
                            // the epoch.
                            currentRecord = new HistoryItem(AppPrefs.getSourceLanguage(getActivity()),
                                    AppPrefs.getTargetLanguage(getActivity()),
                                    sourceText.getText().toString(), targetText.getText().toString());
                            currentRecord.setTime(System.currentTimeMillis());
                            // After insert, currentRecord refers to this record, and a favorite
                            // click updates it through updateFavorite.
                            historyStore.insert(currentRecord);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please connect internet"
                                , Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // Same parsing as the source branch, but the reply fills sourceText and is
                    // spoken in the source language.
                    if (!s.equals("[\"ERROR\"]")) {
                        try {
                            JSONArray jsonArray = new JSONArray(s);
                            for (int i = 0; i < jsonArray.getJSONArray(0).length(); i++) {
                                result += jsonArray.getJSONArray(0).getJSONArray(i).getString(0);
                            }
                            sourceText.setText(result);

                            if (AppPrefs.isAutoSpeak(getActivity())) {
                                speakText(result, true);
                            }
                        } catch (Exception e) {
                            Log.d("JSONFeedTask", e.getLocalizedMessage());
                            return;
                        }
                        try {
                            // The languages are reversed to match the actual direction: the target
                            // language is stored as the from language and the source language as
                            // the to language.
                            currentRecord = new HistoryItem(AppPrefs.getTargetLanguage(getActivity()),
                                    AppPrefs.getSourceLanguage(getActivity()),
                                    targetText.getText().toString(), sourceText.getText().toString());
                            currentRecord.setTime(System.currentTimeMillis());
                            historyStore.insert(currentRecord);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Please connect internet"
                                , Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            }
        }
    }

    /**
     * Runs off the main thread. It returns the body with line breaks removed, since
     * readLine strips them and nothing is added back. A non-200 status returns an empty string,
     * and any exception returns the sentinel ["ERROR"] instead. onPostExecute tells these cases
     * apart.
     */
    public static String fetchJson(String url) {
        StringBuilder builder = new StringBuilder();
        try {
            HttpClient client = new DefaultHttpClient();
            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);
            int httpCode = response.getStatusLine().getStatusCode();
            // Only a 200 status has its body read. Any other status leaves the builder empty.
            if (httpCode == HttpURLConnection.HTTP_OK) {
                InputStream content = response.getEntity().getContent();
                // InputStreamReader without a charset uses the platform default, which is UTF-8 on
                // Android. This matches the oe=UTF-8 that the query requests.
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                for (String s = reader.readLine(); s != null; s = reader.readLine()) {
                    builder.append(s);
                }

                content.close();
            } else {
                Log.d("JSON", "Failed to download file");
            }
        } catch (Exception e) {
            Log.d("readJSONFeed", e.getLocalizedMessage());
            // The sentinel is appended to whatever the builder already holds.
            builder.append("[\"ERROR\"]");
        }
        return builder.toString();
    }

    /**
     * Keeps the icons in step with the boxes, and turns the keyboard's done action into a
     * translation request for each box.
     */
    private void setupTextListeners() {

        sourceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Emptying the box hides every icon, including both cancel icons. Typing shows
                // only the cancel icons; the action icons wait for a reply in onPostExecute.
                if (charSequence.length() == 0) {
                    setButtonsVisible(false);
                    cancelSourceButton.setVisibility(View.GONE);
                    cancelTargetButton.setVisibility(View.GONE);
                } else {
                    cancelSourceButton.setVisibility(View.VISIBLE);
                    cancelTargetButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Mirrors the source watcher, so emptying either box has the same effect.
        targetText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    setButtonsVisible(false);
                    cancelSourceButton.setVisibility(View.GONE);
                    cancelTargetButton.setVisibility(View.GONE);
                } else {
                    cancelSourceButton.setVisibility(View.VISIBLE);
                    cancelTargetButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        sourceText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Log.d("xxxxxx", actionId + "");
                // The Enter key from a hardware keyboard arrives as IME_NULL, which equals
                // IME_ACTION_UNSPECIFIED (0), so it triggers translation just like the done key.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if ((sourceText.getText().toString() != null) && (!sourceText.getText().toString().equals(""))) {

                        // The network check runs before the task, so offline input gets a toast
                        // and no request is made.
                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            try {
                                String inputDataStr = URLEncoder.encode(sourceText.getText().toString(),"UTF-8");
                                TranslateTask task = new TranslateTask(true);
                                task.execute(AppPrefs.getTranslateUrl(getActivity()) + "?client=gtx&sl="
                                        + AppPrefs.getSourceLanguage(getActivity())
                                        + "&tl="
                                        + AppPrefs.getTargetLanguage(getActivity())
                                        + "&dt=t&ie=UTF-8&oe=UTF-8&q="
                                        + inputDataStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.main_no_internet,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    // The keyboard is hidden whether or not a request was sent, including when the
                    // box is empty or the device is offline.
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

                    View view = getActivity().getCurrentFocus();

                    if (view == null) {
                        // A throwaway view stands in when nothing has focus, so getWindowToken is
                        // never called on null.
                        view = new View(getActivity());
                    }

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    // Returning true consumes the action. Any other action id returns false and is
                    // left to default handling.
                    return true;
                }
                return false;
            }
        });

        // Mirrors the source listener for the target box. It translates from the target language
        // to the source language, and the reply fills sourceText.
        targetText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    if ((targetText.getText().toString() != null) && (!targetText.getText().toString().equals(""))) {

                        if (AppUtils.isNetworkAvailable(getActivity())) {
                            try {
                                String inputDataStr = URLEncoder.encode(targetText.getText().toString(),"UTF-8");
                                TranslateTask task = new TranslateTask(false);
                                task.execute(AppPrefs.getTranslateUrl(getActivity()) + "?client=gtx&sl="
                                        + AppPrefs.getTargetLanguage(getActivity())
                                        + "&tl="
                                        + AppPrefs.getSourceLanguage(getActivity())
                                        + "&dt=t&ie=UTF-8&oe=UTF-8&q="
                                        + inputDataStr);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.main_no_internet,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

                    View view = getActivity().getCurrentFocus();

                    if (view == null) {
                        view = new View(getActivity());
                    }

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Receives the engine's init status, but no status is recorded here, so speakText uses tts
     * without a readiness check.
     */
    @Override
    public void onInit(int status) {

    }
}
