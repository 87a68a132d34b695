package com.ellenor.allklips.common.api;

import com.ellenor.allklips.common.remote.service.FeedbackService;
import com.ellenor.allklips.common.data.ListCallback;
import com.ellenor.allklips.common.model.MessageData;
import com.ellenor.allklips.common.model.RecordBatch;
import com.ellenor.allklips.common.model.ResourceRecord;
import com.ellenor.allklips.common.model.TypedTarget;
import com.ellenor.allklips.common.util.Logger;

import java.util.Map;

@ApiService(apiType = FeedbackService.class)
public class ReportApi extends BaseApi<FeedbackService> {
    public ReportApi(final FeedbackService api) {
        super(api);
    }

    /**
     * The delegate gets true on any successful response; the body is not read.
     */
    public final void sendUserReport(final String type, final String content, final Map<String, String> eventBag, final ListCallback<Boolean> callback) {
        api.sendFeedback(new MessageData(type, content, eventBag), createBooleanCallback(callback));
    }

    public final void sendSpamReport(final String type, final String targetId, final String targetType, final
    ListCallback<Boolean> callback) {
        api.sendSpamReport(new TypedTarget(type, targetId, targetType), createBooleanCallback(callback));
    }

    /**
     * Send report for debugging. The result is ignored.
     * @param resource type of report.
     * @param who who make report.
     * @param what what identifier of object to be reported.
     * @param where source of the report.
     */
    public final void sendReport(final String resource, final String who, final String what, final String where) {
        // Fire-and-forget: the result goes to NoOpCallback. The request is still registered, so it
        // counts as pending until it ends.
        Logger.logDebug("[SendReport] src: " + where);
        // Sent as a batch holding a single record.
        final ResourceRecord[] records = { new ResourceRecord(resource, who, what, where) };
        final RecordBatch batch = new RecordBatch(records);
        api.sendReport(batch, createBooleanCallback(new NoOpCallback(this)));
    }
}
