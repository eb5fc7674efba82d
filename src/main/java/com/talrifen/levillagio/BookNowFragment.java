/*
 * Collects a name, phone number and message from the booking form and sends them as one SMS to the
 * fixed number in toNumber. A tap on the enquiry button checks SEND_SMS first. If it is granted,
 * or the device runs a release before Marshmallow, sendSMS runs at once. Otherwise a request with
 * code 10 is raised, and onRequestPermissionsResult calls sendSMS when the grant comes back.
 */
package com.talrifen.levillagio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class BookNowFragment extends Fragment {

    private EditText userMessage, userNo, userName;
    private Button enq;
    private String message,phoneNo,name;
    /**
     * Every enquiry goes to this one number; sendSMS never takes the destination from the form.
     */
    final String toNumber = "5550100000";
    public static BookNowFragment newInstance() {

        return new BookNowFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_book_now, container, false);
        userNo = v.findViewById(R.id.mobile_no);
        userName = v.findViewById(R.id.name);
        userMessage = v.findViewById(R.id.enter_message);

        enq = v.findViewById(R.id.enquire);
        enq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.SEND_SMS)
                        == PackageManager.PERMISSION_GRANTED){
                    sendSMS();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The fragment's own requestPermissions routes the answer back to this
                        // fragment's onRequestPermissionsResult, and code 10 must match the check
                        // made there.
                        requestPermissions(new String[] {Manifest.permission.SEND_SMS},10);
                    } else {
                        sendSMS();
                    }
                }
            }
        });
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial or a cancelled dialog, which gives an empty grantResults, sends nothing, so the
        // user has to tap again to be asked again.
        if (requestCode == 10 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendSMS();
        }
    }
    public void sendSMS() {
        phoneNo = userNo.getText().toString();
        name = userName.getText().toString();
        message = userMessage.getText().toString();
        message = "I am "+name+"\n Message : "+message+"\n My No : "+phoneNo;
        try {
            SmsManager smsManager = SmsManager.getDefault();
            // divideMessage splits text longer than one SMS into parts. The null intents mean no
            // sent or delivery callback, so the thank-you toast shows as soon as this call
            // returns, not on delivery.
            smsManager.sendMultipartTextMessage(toNumber, null, smsManager.divideMessage(message), null, null);
            Toast.makeText(getActivity().getApplicationContext(),"Thank you for Enquiry",Toast.LENGTH_LONG).show();

        } catch (Exception ex) {
            // Any exception from sending replaces the thank-you toast with the exception's own
            // message.
            Toast.makeText(getActivity().getApplicationContext(),ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
}
