/*
 * Empty final class with no fields or methods, so no state or behaviour.
 */
package com.ei.controls.camera;

public final class CameraStubThree {
}
