package com.fenlara.wikitudelib;

public class EvvivoHelper {
}
