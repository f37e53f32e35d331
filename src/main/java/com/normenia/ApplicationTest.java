/*
 * Test case harness that starts the platform Application and defines no tests.
 */
package com.normenia;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
