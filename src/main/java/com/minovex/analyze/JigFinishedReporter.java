/*
 * Logs a jigsaw finish event at most once per picture id. It subscribes to the picture's action
 * history from ColorImageRepo and ignores a missing entry and any type other than 6. It then
 * checks a persisted set of already-reported ids before logging the entry's data. Errors and
 * completion are ignored, and the subscription is not kept.
 */
package com.minovex.analyze;

import com.minovex.common.util.Result;
import com.minovex.data.db.entities.ActionEntity;
import com.minovex.data.repository.ColorImageRepo;
import com.minovex.library.base.PrefUtils;

import java.util.HashSet;
import java.util.Set;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public final class JigFinishedReporter {

    public static void reportJigFinished(final String picId) {
        ColorImageRepo.getInstance().observeClassify(picId).subscribe(new Observer<Result<ActionEntity>>() {

            @Override
            public void onSubscribe(Disposable disposable) {
            }

            @Override
            public void onNext(Result<ActionEntity> actionEntityResult) {
                // This is an identity comparison with the Result.NONE constant, so only that exact
                // instance counts as no history.
                if (actionEntityResult == Result.NONE) {
                    return; //no action history
                }

                ActionEntity actionEntity = actionEntityResult.value;
                if (actionEntity.getType() != 6) {
                    return; //not finishing action history
                }

                // Returns false only when the id was newly added, which is the one case that logs.
                // A repeat emission, or a later call for the same id, gets true.
                boolean callback = markJigFinishedSent(picId);
                if (!callback) {
                    PbnAnalyze.Jigsaw.logFinishAlt(actionEntity.getData());
                }
            }


            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The set lives in preferences under "anl_jig_finished_sended_record", so the once-only rule
     * holds across restarts. On first use, a new set holding just this id is stored.
     */
    private static boolean markJigFinishedSent(String picId) {
        Set<String> sendedRecords = PrefUtils.getStringSet("anl_jig_finished_sended_record");
        if (sendedRecords == null) {
            sendedRecords = new HashSet<>();
            sendedRecords.add(picId);
            PrefUtils.putStringSet("anl_jig_finished_sended_record", sendedRecords);
            return false;
        } else {
            if (sendedRecords.contains(picId)) {
                return true;
            } else {
                sendedRecords.add(picId);
                PrefUtils.putStringSet("anl_jig_finished_sended_record", sendedRecords);
                return false;
            }
        }
    }
}
