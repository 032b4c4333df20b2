package com.dorvenor.chatvideo.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The signed-in user's own profile and settings (UserDialog opens it from a hidden picture). The
 * screen itself comes with the profile issue.
 */
public class PerfilActivity extends AppCompatActivity {
}
