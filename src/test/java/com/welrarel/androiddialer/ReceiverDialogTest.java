package com.welrarel.androiddialer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welrarel.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiverDialogTest {

	@Test
	public void acceptAnswersAndRejectHangsUp() throws Exception {
		CallDialog2Test.RecordingSipService service = CallDialog2Test.bindSipService();
		ReceiverDialog prompt = Host.launch(new Intent(RuntimeEnvironment.getApplication(), ReceiverDialog.class));
		Host.idle();

		prompt.findViewById(com.welrarel.simplecall.R.id.accept).performClick();
		prompt.findViewById(com.welrarel.simplecall.R.id.reject).performClick();

		assertEquals("[startCall true null, hangUp]", service.calls.toString());
	}
}
