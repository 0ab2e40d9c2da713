package com.elbedex.facebook.rokhdl;

import androidx.appcompat.app.AppCompatActivity;

public class DlrokhDiaS extends AppCompatActivity {
}
