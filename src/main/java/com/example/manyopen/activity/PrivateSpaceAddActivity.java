/*
 * Reuses the whole add screen and only switches the target list to private.
 */
package com.example.manyopen.activity;

/**
 * 私密空间添加应用: adds go to the private list.
 */
public class PrivateSpaceAddActivity extends AddActivity {

    @Override
    protected boolean isPrivateSpace() {
        return true;
    }
}
