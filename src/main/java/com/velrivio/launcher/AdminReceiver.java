package com.velrivio.launcher;

import android.app.admin.DeviceAdminReceiver;

/** Device admin receiver stub. */
public class AdminReceiver extends DeviceAdminReceiver { }
