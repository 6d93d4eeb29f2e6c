/*
 * Empty interface that both camera manager singletons implement; it declares no members.
 */
package com.veltevex.camaralib

interface CameraInterface {
}
