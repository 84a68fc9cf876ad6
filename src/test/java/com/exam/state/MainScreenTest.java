package com.exam.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class MainScreenTest extends AppTestBase
{
	@Test
	public void findByZipFillsEveryRow()
	{
		start();
		find("43215", "");
		assertTrue(text(R.id.State), text(R.id.State).matches("Ohio +\\(OH\\), 43215"));
		assertEquals("Columbus", answer(R.id.Capital));
		assertEquals("Bernie Moreno\nJon Husted", answer(R.id.Senators));
		assertEquals("Joyce Beatty", answer(R.id.House));
		assertEquals("Mike DeWine", answer(R.id.Governor));
	}
}
