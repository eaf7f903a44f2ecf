/*
 * Stand-in for ML Kit's Translation (com.google.mlkit:translate): its translation models are not
 * served and its engine doesn't run on this JVM. The Translator made here translates through
 * Debian's apertium (Engines.translate) once both languages' models are "downloaded" (see
 * RemoteModelManager); a pair with no apertium engine fails the task.
 */
package com.google.mlkit.nl.translate;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.DownloadConditions;
import com.google.mlkit.common.model.RemoteModelManager;

import java.util.concurrent.Callable;

import standin.Engines;

public class Translation {

    private Translation() {}

    public static Translator getClient(final TranslatorOptions options) {
        final String source = options.getSourceLanguage();
        final String target = options.getTargetLanguage();
        final RemoteModelManager modelManager = RemoteModelManager.getInstance();
        final TranslateRemoteModel sourceModel = new TranslateRemoteModel.Builder(source).build();
        final TranslateRemoteModel targetModel = new TranslateRemoteModel.Builder(target).build();

        return new Translator() {
            @Override
            public Task<String> translate(final String input) {
                return Tasks.call(Engines.EXECUTOR, new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        if (!modelManager.isModelDownloaded(sourceModel).getResult()
                                || !modelManager.isModelDownloaded(targetModel).getResult()) {
                            throw new MlKitException("Translation models for " + source + "-" + target
                                    + " are not downloaded", MlKitException.FAILED_PRECONDITION);
                        }
                        return Engines.translate(source, target, input);
                    }
                });
            }

            @Override
            public Task<Void> downloadModelIfNeeded() {
                DownloadConditions conditions = new DownloadConditions.Builder().build();
                return Tasks.whenAll(modelManager.download(sourceModel, conditions),
                        modelManager.download(targetModel, conditions));
            }

            @Override
            public void close() {
            }
        };
    }
}
