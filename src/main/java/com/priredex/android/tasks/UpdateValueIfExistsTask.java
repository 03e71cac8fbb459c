package com.priredex.android.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.dto.UpdateValueTaskDto;

import org.apache.commons.lang3.StringUtils;

/**
 * Async task for updating property of existing record. If the record is not in the node, nothing happens.
 * Basic class for updating values in multiple nodes
 */

public class UpdateValueIfExistsTask extends AsyncTask<UpdateValueTaskDto, Void, Void> implements DbStructure {

    private static final String TAG = "UpdateValueTask";

    @Override
    protected Void doInBackground(UpdateValueTaskDto... params) {
        try {
            final UpdateValueTaskDto paramObj = params[0];

            DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
            // The node path is resolved relative to the database root; the target is written only
            // if that node already has data.
            final DatabaseReference resultNode = ref.child(paramObj.getNodePath());

            resultNode.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The existence check and the write are separate steps, so a node deleted in
                    // between can be recreated by the write.
                    if (dataSnapshot.exists()) {
                        Log.v(TAG, "Setting value to: " + paramObj.getTargetValue());

                        final DatabaseReference.CompletionListener dbListener = new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                Log.v(TAG, "Value was set. Error = " + databaseError + "; Callback obj: " + paramObj.getCallback());

                                // If the task caller wants to interact
                                if(null != paramObj.getCallback()){
                                    // A non-null error means the write failed; onError and
                                    // onSuccess are mutually exclusive and called once per write.
                                    if(null != databaseError){
                                        paramObj.getCallback().onError(databaseError);
                                    }
                                    else{
                                        paramObj.getCallback().onSuccess();
                                    }
                                }
                            }
                        };

                        //a. If the child node name is not set -- the value is set to target node as is
                        if (StringUtils.isEmpty(paramObj.getTargetProperyName())) {
                            resultNode.setValue(paramObj.getTargetValue(),
                                    dbListener);
                        }
                        //b. If the child is set -- then the property is set on the node level
                        else {
                            // With a property name, only that child is set, e.g. discussions/uid
                            // plus "totalComments" writes discussions/uid/totalComments.
                            resultNode.child(paramObj.getTargetProperyName()).setValue(paramObj.getTargetValue(),
                                    dbListener);
                        }
                    }
                    else {
                        Log.i(TAG, "Data does not exist! Path: " + paramObj.getNodePath() + "; Data: " + paramObj.getTargetValue());
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // On a cancelled read, the callback gets onError.
                    Log.e(TAG, "Unable to set value! Message:" + databaseError.getMessage() + "; Obj: " + paramObj);
                    if(null != paramObj.getCallback()){
                        paramObj.getCallback().onError(databaseError);
                    }
                }
            });

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return null;
    }
}
