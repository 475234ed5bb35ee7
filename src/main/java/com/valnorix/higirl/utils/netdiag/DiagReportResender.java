/*
 * Retries the upload of network diagnosis reports saved as files in the report directory, sending
 * each file's content through NetDiagReporter. A file is deleted only when the server replies with
 * a successful result. Failed or exceptional uploads leave the file in place, so it is sent again
 * on the next call.
 */
package com.valnorix.higirl.utils.netdiag;

import com.valnorix.api.ApiCallback;
import com.valnorix.api.ApiException;
import com.valnorix.higirl.background.HiGirl;
import com.valnorix.higirl.background.storage.AreaFileLocator;
import com.valnorix.higirl.background.model.RequestModel;
import com.valnorix.higirl.utils.FileUtils;

import java.io.File;

public class DiagReportResender {
    /**
     * 重发保存到本地的诊断结果
     */
    public static void resendSavedReports() {
        File fileDir = AreaFileLocator.getReportDir();
        final File[] subFiles = fileDir.listFiles();
        // listFiles returns null when the directory is missing or cannot be read, in which case
        // nothing is sent.
        if (subFiles != null) {
            for (int i = 0; i < subFiles.length; i++) {
                // file is final so that each upload's own callback can delete the file it came
                // from.
                final File file = subFiles[i];
                String fileContent = FileUtils.readFile(file);

                NetDiagReporter.report(HiGirl.getInstance().getCurrentActivity(), fileContent, new ApiCallback<RequestModel>() {
                    @Override
                    public void onComplete(RequestModel result) {
                        RequestModel model = result;
                        handleResult(model);
                    }

                    @Override
                    public void onException(ApiException e) {
                    }

                    private void handleResult(RequestModel model) {
                        if (model != null && model.isSuccess()) {
                            FileUtils.deleteFile(file.getAbsolutePath());
                        }
                    }
                });
            }
        }
    }
}
