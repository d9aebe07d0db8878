precision mediump float;
varying vec2 vPosition;

void main() {
    float glow = max(0.0, 1.0 - length(vPosition));
    gl_FragColor = vec4(1.0, 1.0, 0.9, 1.0) * glow;
}
