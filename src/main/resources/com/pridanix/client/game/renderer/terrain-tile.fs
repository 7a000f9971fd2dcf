#ifdef GL_ES
precision mediump float;
#endif

// Ground 0 is wet sand, 1/3 sand, 2/3 dirt and 1 grass; values between blend the two nearest.
uniform sampler2D s_texture1;
uniform sampler2D s_texture2;
uniform sampler2D s_texture3;
uniform sampler2D s_texture4;

varying vec2 v_texCoord;
varying float v_ground;

void main() {
	float t = clamp(v_ground, 0.0, 1.0) * 3.0;
	vec3 color = texture2D(s_texture1, v_texCoord).rgb * clamp(1.0 - abs(t), 0.0, 1.0)
		+ texture2D(s_texture2, v_texCoord).rgb * clamp(1.0 - abs(t - 1.0), 0.0, 1.0)
		+ texture2D(s_texture3, v_texCoord).rgb * clamp(1.0 - abs(t - 2.0), 0.0, 1.0)
		+ texture2D(s_texture4, v_texCoord).rgb * clamp(1.0 - abs(t - 3.0), 0.0, 1.0);
	gl_FragColor = vec4(color, 1.0);
}
