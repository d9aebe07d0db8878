uniform mat4 uModelViewProjectionM;
uniform vec3 uPosition;
uniform float uSize;
attribute vec2 aPosition;
varying vec2 vPosition;

void main() {
    vPosition = aPosition;
    gl_Position = uModelViewProjectionM * vec4(uPosition + vec3(aPosition * uSize, 0.0), 1.0);
}
