package br.com.pelrarix.movel;

/**
 * Classe R do ClaudeMovel — identificadores dos recursos.
 */
public final class R {

    private R() {
    }

    public static final class string {
        public static int app_name = 0x7f090001;

        private string() {
        }
    }

    public static final class drawable {
        public static int ic_fundo = 0x7f040006;
        public static int ic_simbolo = 0x7f040007;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f080000;
        public static int ic_launcher_round = 0x7f080001;

        private mipmap() {
        }
    }

    public static final class style {
        public static int Theme_ClaudeMovel = 0x7f0a000a;

        private style() {
        }
    }
}
