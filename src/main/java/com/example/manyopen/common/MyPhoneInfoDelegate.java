package com.example.manyopen.common;

import com.lh.magic.client.core.LibCore;

/**
 * Handed to the engine for its virtual processes.
 */
public class MyPhoneInfoDelegate implements LibCore.PhoneInfoDelegate {
}
