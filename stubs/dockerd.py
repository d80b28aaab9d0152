#!/usr/bin/env python3
"""Stand-in for the Docker daemon: serves on 127.0.0.1 the Engine API calls of welvenex's
DockerFacade. A container is a folder; images "tomcat" and "jetty" run Debian's tomcat10 and
jetty9 on the files copied into it. Usage: python3 stubs/dockerd.py PORT"""
import io, json, os, re, shutil, signal, socket, struct, subprocess, sys, tarfile, tempfile, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

ROOT = tempfile.mkdtemp(prefix='dockerd-')
WORKDIRS = {'tomcat': 'usr/local/tomcat', 'jetty': 'var/lib/jetty'}
containers = {}


def free_port():
    with socket.socket() as s:
        s.bind(('127.0.0.1', 0))
        return s.getsockname()[1]


def run(c):
    c['ports'] = {p: free_port() for p in c['spec'].get('ExposedPorts') or {}}
    home = c['dir'] + '/' + WORKDIRS[c['image']]
    port = str(c['ports'].get('8080/tcp') or free_port())
    env = dict(os.environ, **dict(e.split('=', 1) for e in c['spec'].get('Env') or []))
    cmd = ['sh', '-c', 'exec java $JAVA_OPTIONS -jar /usr/share/jetty9/start.jar jetty.home=/usr/share/jetty9'
           ' jetty.base=. --module=deploy,http,jsp jetty.http.port=' + port]
    if c['image'] == 'tomcat':
        shutil.copytree('/etc/tomcat10', home + '/conf')
        xml = Path(home, 'conf/server.xml')
        xml.write_text(xml.read_text().replace('"8080"', '"%s"' % port).replace('"8005"', '"-1"'))
        os.makedirs(home + '/temp')
        env.update(CATALINA_BASE=home, CATALINA_HOME='/usr/share/tomcat10')
        cmd = ['/usr/share/tomcat10/bin/catalina.sh', 'run']
    with open(c['dir'] + '.log', 'ab') as log:
        c['proc'] = subprocess.Popen(cmd, cwd=home, env=env, stdout=log, stderr=log, start_new_session=True)


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def reply(self, code, body=b'', ctype='application/json'):
        body = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        if self.headers.get('Transfer-Encoding', '').lower() != 'chunked':
            return self.rfile.read(int(self.headers.get('Content-Length', 0)))
        data = b''
        while size := int(self.rfile.readline().split(b';')[0], 16):
            data += self.rfile.read(size)
            self.rfile.readline()
        while self.rfile.readline().strip():
            pass
        return data

    def serve(self):
        url = urlparse(self.path)
        path = re.sub(r'^/v[\d.]+/', '/', url.path).rstrip('/')
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        data = self.body()
        _, kind, cid, call = (path + '//').split('/')[:4]
        if cid == 'create':
            spec = query if kind == 'images' else json.loads(data)
            image = spec.get('fromImage') or spec['Image']
            if image.split(':')[0] not in WORKDIRS:
                return self.reply(404, {'message': 'No such image: ' + image})
            if kind == 'images':
                return self.reply(200, {'status': 'Status: Image is up to date for ' + image})
            cid = uuid.uuid4().hex
            containers[cid] = c = {'dir': ROOT + '/' + cid, 'image': image.split(':')[0], 'spec': spec, 'ports': {}}
            os.makedirs(c['dir'])
            return self.reply(201, {'Id': cid})
        c = containers.get(cid) if kind == 'containers' else None
        if c and call == 'archive':
            tarfile.open(fileobj=io.BytesIO(data)).extractall(c['dir'] + query['path'])
            return self.reply(200)
        if c and call == 'start':
            run(c)
            return self.reply(204)
        if c and call == 'json':
            ports = {p: [{'HostPort': str(h)}] for p, h in c['ports'].items()}
            return self.reply(200, {'Id': cid, 'NetworkSettings': {'Ports': ports}})
        if c and call == 'logs':
            log = Path(c['dir'] + '.log').read_bytes() if 'proc' in c else b''
            frame = b'\1\0\0\0' + struct.pack('>I', len(log)) + log if log else b''
            return self.reply(200, frame, 'application/vnd.docker.multiplexed-stream')
        if c and call == '' and self.command == 'DELETE':
            if 'proc' in c:
                os.killpg(c['proc'].pid, signal.SIGKILL)
                c['proc'].wait()
                os.remove(c['dir'] + '.log')
            shutil.rmtree(containers.pop(cid)['dir'])
            return self.reply(204)
        self.reply(404, {'message': 'Not found: ' + path})

    do_GET = do_POST = do_PUT = do_DELETE = serve


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
