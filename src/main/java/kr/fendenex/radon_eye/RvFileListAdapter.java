/*
 * Declares an empty package-private class with no fields or methods.
 */
package kr.fendenex.radon_eye;

class RvFileListAdapter {}
