/*
 * Stand-in for ML Kit's RemoteModelManager (com.google.mlkit:common): ML Kit's translation models
 * are not served and its engine doesn't run on this JVM; translation goes through Debian's apertium
 * instead. A model "download" succeeds for a language that an installed apertium pair serves and
 * fails otherwise; the downloaded languages are kept for the process. English, the pivot, is always
 * there, as in ML Kit.
 */
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.nl.translate.TranslateRemoteModel;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import standin.Engines;

public class RemoteModelManager {
    private static final RemoteModelManager instance = new RemoteModelManager();
    private static final Set<String> downloadedLanguages = Collections.synchronizedSet(new HashSet<>(Collections.singleton("en")));

    private RemoteModelManager() {}

    public static RemoteModelManager getInstance() {
        return instance;
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        final String language = ((TranslateRemoteModel) model).getLanguage();
        return Tasks.call(Engines.EXECUTOR, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!language.equals("en") && !Engines.servesLanguage(language)) {
                    throw new MlKitException("No translation model for " + language, MlKitException.NOT_FOUND);
                }
                downloadedLanguages.add(language);
                return null;
            }
        });
    }

    public Task<Boolean> isModelDownloaded(RemoteModel model) {
        return Tasks.forResult(downloadedLanguages.contains(((TranslateRemoteModel) model).getLanguage()));
    }

    public <T extends RemoteModel> Task<Set<T>> getDownloadedModels(Class<T> modelType) {
        Set<T> models = new HashSet<>();
        synchronized (downloadedLanguages) {
            for (String language : downloadedLanguages) {
                models.add(modelType.cast(new TranslateRemoteModel.Builder(language).build()));
            }
        }
        return Tasks.forResult(models);
    }
}
